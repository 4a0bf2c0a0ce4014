/*
 * Checks the chat screen: an empty send is refused with a toast and adds no lines, while a typed
 * question appears as the user's line and gets a reply quoting it with its character count, 7
 * here.
 */
package com.zallania.app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zallania.app.AppTest;

import org.junit.Test;

public class ChatTest extends AppTest {

    @Test public void lykeChatAnswersAndRefusesEmptyMessage() {
        Activity chat = launch(ChatActivity.class);
        int shown = texts(chat).size();
        click(chat, "发送");
        assertEquals("请输入消息", toast());
        assertEquals(shown, texts(chat).size());
        type(chat, "问问 Lyke：文案、活动、经营都可以", "周末活动怎么做");
        click(chat, "发送");
        waitForText(chat, "Lyke：【AI 替身】收到你的 7 字内容：「周末活动怎么做」");
        assertEquals(true, texts(chat).contains("我：周末活动怎么做"));
    }
}
