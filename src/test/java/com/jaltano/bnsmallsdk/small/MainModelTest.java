package com.jaltano.bnsmallsdk.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtetec.lrbasecompose.utils.HashUtils;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.ServerTestBase;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.OrderEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainModelTest extends ServerTestBase {

    private final MainModel model = new MainModel();
    private final AtomicReference<Object[]> answer = new AtomicReference<>();

    private Object[] next() {
        Object[] got = await(answer::get);
        answer.set(null);
        return got;
    }

    @Test
    public void initAnswersEntityOrRefusesMissingSettings() {
        model.init((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        Object[] got = next();
        assertEquals(1, got[0]);
        InitEntity entity = (InitEntity) got[2];
        assertEquals("u100", entity.getUid());
        assertEquals("bn20001", entity.getApp_id());

        BnSmallManager.getInstance().setUid("");
        model.init((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        got = answer.get();
        assertEquals(0, got[0]);
        assertEquals("无法获取用户ID，请重新登录", got[1]);
        assertNull(got[2]);

        BnSmallManager.getInstance().setUid("u100");
        ReflectionHelpers.setField(BnSmallManager.getInstance(), "mChannel", "");
        model.init((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals("无法获取渠道信息，请检查配置", answer.get()[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showAdListsSlotAndPassesServerRetOn() {
        model.showAd("1001", (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        Object[] got = next();
        assertEquals(1, got[0]);
        AdObtainV2Entity unit = ((List<AdObtainV2Entity>) got[2]).get(0);
        assertEquals("rv_unit_1", unit.getUnit_id());
        assertEquals("RewardedVideo", unit.getType());

        model.showAd("9999", (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals(-2, next()[0]);

        model.showAd("", (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals(0, answer.get()[0]);
    }

    @Test
    public void saveThenGetRoundTrips() {
        model.getDataFromService("e1", "", false, (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals(0, next()[0]);

        model.saveDataToService("e1", "", "", (ret, msg) -> answer.set(new Object[]{ret, msg}));
        assertEquals("数据为空", answer.get()[1]);
        answer.set(null);

        model.saveDataToService("e1", "", "{\"level\":3}", (ret, msg) -> answer.set(new Object[]{ret, msg}));
        assertEquals(1, next()[0]);
        model.getDataFromService("e1", "u100", false, (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        Object[] got = next();
        assertEquals(1, got[0]);
        assertEquals("{\"level\":3}", got[2]);

        model.getDataFromService("e1", "u200", true, (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals(0, next()[0]);
    }

    @Test
    public void serviceTimeIsTheServersClock() {
        long before = System.currentTimeMillis() / 1000;
        model.getServiceTime((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        Object[] got = next();
        assertEquals(1, got[0]);
        long time = ((ServiceTimeEntity) got[2]).getTime();
        assertTrue(time >= before && time <= before + 5);
    }

    @Test
    public void orderNotifyAndRecord() {
        model.getUserRecordInfo((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        Object[] got = next();
        assertEquals(0, got[0]);
        assertEquals(0, ((JSONObject) got[2]).length());

        PayOrderInfo pi = new PayOrderInfo();
        pi.setCpOrderID("cp-1");
        pi.setProductID("gem_60");
        pi.setAmount("600");
        model.requestOrderInfo("1", pi, (ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        got = next();
        assertEquals(1, got[0]);
        OrderEntity order = (OrderEntity) got[2];
        assertEquals("cp-1", order.getCp_trade_sn());
        assertTrue(order.getNotify_url().startsWith(server.getUrl()));

        model.sendNotifyUrl(order.getNotify_url(), "tok", "gem_60", order.getOrder_id(), (ret, msg) -> answer.set(new Object[]{ret, msg}));
        assertEquals(1, next()[0]);
        model.getUserRecordInfo((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        got = next();
        assertEquals(1, got[0]);
        assertEquals(order.getOrder_id(), ((JSONObject) got[2]).optString("order_id"));
        assertEquals("600", ((JSONObject) got[2]).optString("money"));
    }

    @Test
    public void productListIsKept() {
        model.getProductList((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals(1, next()[0]);
        assertEquals("gem_60", ProductInfo.getInstance().getList().get(0).get("product_id"));
    }

    @Test
    public void wrongSignAndServerDownComeBackAsErrors() {
        ReflectionHelpers.setField(BnSmallManager.getInstance(), "mAppKey", "wrong");
        model.init((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        Object[] got = next();
        assertEquals(0, got[0]);
        assertEquals("请求失败(0)：签名错误", got[1]);

        server.stop();
        model.getServiceTime((ret, msg, data) -> answer.set(new Object[]{ret, msg, data}));
        assertEquals("网络请求错误，请检查网络后重试", next()[1]);
    }

    @Test
    public void easyDownloadWritesMd5NamedFileOnce() {
        String url = server.getUrl() + "/sdk/time?app_id=none";
        List<String> events = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void start(long totalLength) { events.add("start " + totalLength); }
            public void loading(int progress) { events.add("loading " + progress); }
            public void complete(String path) { events.add("complete " + path); answer.set(new Object[]{path}); }
            public void fail(int code, String msg) { events.add("fail"); answer.set(new Object[]{msg}); }
        };
        model.easyDownload(url, listener);
        String path = (String) next()[0];
        File file = new File(path);
        assertEquals(HashUtils.md5(url), file.getName());
        assertEquals("update", file.getParentFile().getName());
        assertTrue(events.get(0).startsWith("start "));
        assertEquals("loading 100", events.get(events.size() - 2));

        events.clear();
        model.easyDownload(url, listener);
        assertEquals(path, next()[0]);
        assertEquals(1, events.size());

        BnHttpHelper.setBaseUrl("http://localhost:1");
        model.easyDownload("/missing", listener);
        assertEquals("网络请求错误，", ((String) next()[0]).substring(0, 7));
    }
}
