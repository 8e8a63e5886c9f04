/*
 * Tests JsonUtils.parse for a single key, which falls back to the given default when the key is
 * missing or the body is not JSON, and for a list read into a Parameter bean, which gives null on
 * a bad shape. ParamUtils' lookups of parameter groups are checked alongside as a real use of list
 * reading.
 */
package com.evsalio.lequan.util;

import com.evsalio.lequan.entity.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Robolectric supplies the application whose resources ParamUtils reads.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void aKeyIsReadWithItsDefaultWhenMissingOrNotJson() {
        // The result is turned into text by concatenation so the check holds whatever number type
        // parse returns; a missing key and an HTML error body both give the default -1.
        assertEquals("1", "" + JsonUtils.parse("{\"responseCode\":1,\"responseMsg\":\"成功\"}", null, "responseCode", -1));
        assertEquals("成功", JsonUtils.parse("{\"responseCode\":1,\"responseMsg\":\"成功\"}", null, "responseMsg", -1));
        assertEquals("-1", "" + JsonUtils.parse("{\"responseMsg\":\"失败\"}", null, "responseCode", -1));
        assertEquals("-1", "" + JsonUtils.parse("<html>502</html>", null, "responseCode", -1));
    }

    @Test
    public void anArrayIsReadAsAListOfTheBeansClass() {
        // the refund reasons that RefundActivity offers, read from res/raw/param through ParamUtils
        List<String> reasons = ParamUtils.getParamNames(RuntimeEnvironment.getApplication(), 1000);
        // Group 1000 holds six reasons; ids are strings, so id 2 is looked up as "2", and group 7
        // gives an empty list rather than null.
        assertEquals(6, reasons.size());
        assertEquals("七天无理由退货", reasons.get(0));
        assertEquals("商品质量问题", ParamUtils.getParamNameById(RuntimeEnvironment.getApplication(), 1000, "2"));
        assertEquals(Arrays.asList(), ParamUtils.getParamIds(RuntimeEnvironment.getApplication(), 7));

        // A list key holding an object, and a body that is not JSON, both give null.
        assertNull(JsonUtils.parse("{\"list\":{}}", new Parameter(), "list", 1));
        assertNull(JsonUtils.parse("not json", new Parameter(), "list", 1));
    }
}
