package com.ralvalor.pki.gmssl.minipcie.demo.utils;

import org.junit.jupiter.api.Test;

class MiniPcieUtilsMainTest {

    @Test
    void allChecksPassOnTheCard() throws Exception {
        // "all" signs with the index-1 key before it imports one, so the card must hold it from an earlier run
        MiniPcieUtilsMain.main(new String[]{"importKey"});

        MiniPcieUtilsMain.main(new String[]{"all"});
    }
}
