/*
 * Parses fixed JSON strings through Json.parse into the app's result classes and checks what each
 * getter returns. It covers BaseResult's success rule, list pages with totalPage, a nested object
 * under data, the keys and shapes some classes accept besides the plain one, and the inputs for
 * which parse returns null instead of throwing. This is plain JUnit with no Android runtime.
 */
package com.calraria.myigreens.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.community.SubscribeListJsonResult;
import com.calraria.myigreens.json.shop.GoodsCategoryJsonResult;
import com.calraria.myigreens.json.shop.GoodsListJsonResult;
import com.calraria.myigreens.json.shop.OrderConfirmResult;
import com.calraria.myigreens.model.shop.GoodsSummary;

import org.junit.Test;

/** The envelopes the app reads from the backend, parsed through Json. */
public class JsonTest {

    /** {code, msg}: only code 1 is success; another code or none fails. */
    @Test
    public void baseResultSucceedsOnlyOnCodeOne() {
        BaseResult ok = Json.parse("{\"code\":1,\"msg\":\"成功\"}", BaseResult.class);
        assertTrue(ok.isSuccess());
        assertEquals("成功", ok.getMsg());
        BaseResult expired = Json.parse("{\"code\":100003,\"msg\":\"会话超时\"}", BaseResult.class);
        assertFalse(expired.isSuccess());
        // getCode keeps a failing code as it came.
        assertEquals(100003, expired.getCode());
        assertFalse(Json.parse("{\"code\":0}", BaseResult.class).isSuccess());
        // A missing code counts as failure, just like 0.
        assertFalse(Json.parse("{\"msg\":\"x\"}", BaseResult.class).isSuccess());
    }

    /** A list page: its items under the class's key, totalPage, and null (not 0) without it. */
    @Test
    public void listResultReadsItemsAndTotalPage() {
        GoodsListJsonResult page = Json.parse("{\"code\":1,\"totalPage\":3,\"goodsList\":["
                + "{\"id\":101,\"name\":\"熊童子\",\"price\":15.0},{\"goodsId\":102,\"settingId\":9001}]}",
                GoodsListJsonResult.class);
        // totalPage is an Integer, so a missing key can read as null, as the bare page shows.
        assertEquals(Integer.valueOf(3), page.getTotalPage());
        assertEquals(2, page.getList().size());
        GoodsSummary first = page.getList().get(0);
        assertEquals(101, first.getId());
        assertEquals("熊童子", first.getName());
        // the alternate keys of a goods entry
        assertEquals(102, page.getList().get(1).getId());
        // The second entry has goodsId in place of id, and its settingId is read by
        // getScoreGoodsId.
        assertEquals(9001, page.getList().get(1).getScoreGoodsId());

        GoodsListJsonResult bare = Json.parse("{\"code\":1}", GoodsListJsonResult.class);
        assertNull(bare.getTotalPage());
        // With no goodsList the list is null, not empty.
        assertNull(bare.getList());
    }

    /** An object result: memberId, token and the member under data. */
    @Test
    public void objectResultReadsNestedObject() {
        LoginJsonResult login = Json.parse("{\"code\":1,\"memberId\":7,\"token\":\"t7\","
                + "\"data\":{\"nickName\":\"小绿\"}}", LoginJsonResult.class);
        // The top-level memberId is what getUid reads.
        assertEquals(7, login.getUid());
        assertEquals("t7", login.getToken());
        assertEquals("小绿", login.getUser().getNickName());
        // The top-level loadingPic ends up under getmData().getImgUrl(), inside a wrapper object.
        assertEquals("/img/launch.png", Json.parse("{\"code\":1,\"loadingPic\":\"/img/launch.png\"}",
                CoverInfoResult.class).getmData().getImgUrl());
    }

    /** What some classes accept besides the plain shape. */
    @Test
    public void alternateShapes() {
        // Categories are read from the key goodsCatList.
        assertEquals(1, Json.parse("{\"code\":1,\"goodsCatList\":[{\"id\":1,\"name\":\"绿植\"}]}",
                GoodsCategoryJsonResult.class).getCategoryList().size());
        // a member list counts as success whatever the code
        assertTrue(Json.parse("{\"code\":0,\"memberList\":[{\"memberId\":2}]}", SubscribeListJsonResult.class).isSuccess());
        // An empty memberList with code 0 fails, so whether the list has entries decides success.
        assertFalse(Json.parse("{\"code\":0,\"memberList\":[]}", SubscribeListJsonResult.class).isSuccess());
        // an empty receipt address object is no address
        assertNull(Json.parse("{\"code\":1,\"receiptAddress\":{}}", OrderConfirmResult.class).getReceiptAddress());
        // An address object with fields keeps them, so getMobile returns the stored number.
        assertEquals("13800000001", Json.parse("{\"code\":1,\"receiptAddress\":{\"mobile\":\"13800000001\"}}",
                OrderConfirmResult.class).getReceiptAddress().getMobile());
    }

    /** Null, empty, malformed, wrongly typed or trailing input gives null, never an exception. */
    @Test
    public void badInputGivesNull() {
        assertNull(Json.parse(null, BaseResult.class));
        assertNull(Json.parse("", BaseResult.class));
        assertNull(Json.parse("<html>502 Bad Gateway</html>", BaseResult.class));
        assertNull(Json.parse("{\"code\":1,", BaseResult.class));
        assertNull(Json.parse("[1,2]", BaseResult.class));
        // A string where code should be a number fails the whole parse.
        assertNull(Json.parse("{\"code\":\"ok\"}", BaseResult.class));
        // An object where goodsList should be an array gives null for the whole result.
        assertNull(Json.parse("{\"code\":1,\"totalPage\":1,\"goodsList\":{\"id\":1}}", GoodsListJsonResult.class));
        // A second value after the first fails the input instead of the first value being used.
        assertNull(Json.parse("{\"code\":1} {\"code\":2}", BaseResult.class));
    }
}
