/*
 * Pins caculateRemaining on worked values: KJ420G gives -20 for 1200 against 3000, unclamped,
 * while KJ800G_S60 gives 50 for 1500 of 3000 and 0 for 3001.
 */
package com.dalrerel.suporairclear.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductInfoTest {

    @Test
    public void fixedScaleModelsIgnoreMaxTimeAndAreNotClamped() {
        assertEquals(64, ProductInfo.KJ520G.caculateRemaining(355, 3000.0));
        assertEquals(-20, ProductInfo.KJ420G.caculateRemaining(1200, 3000.0));
    }

    @Test
    public void otherModelsScaleByMaxTimeAndStopAtZero() {
        assertEquals(50, ProductInfo.KJ800G_S60.caculateRemaining(1500, 3000.0));
        assertEquals(0, ProductInfo.KJ800G_S60.caculateRemaining(3001, 3000.0));
    }
}
