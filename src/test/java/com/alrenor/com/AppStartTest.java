package com.alrenor.com;

import com.vanniktech.emoji.EmojiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationInstallsTheEmojiProvider() {
        EmojiManager.getInstance().verifyInstalled();
    }
}
