package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class AppInfoTest extends AppTest {
    @Test
    public void versionAndChannelReachThePage() {
        startApp();
        invoke("QueryAppVersion", "");
        assertEquals("1.0.0", JSON.parseObject(awaitAnswer("OnQueryAppVersion")).getString("ret"));
        invoke("QueryChannel", "");
        assertEquals("official", JSON.parseObject(awaitAnswer("onQueryChannel")).getString("channel"));
    }
}
