/*
 * Covers the address jobs end to end against the test backend. The user picks a shipping address
 * from order confirmation, and manages addresses (list, add, edit, delete, set default). The user
 * also chooses or confirms the shop city, the address form refuses bad input, and the cascading
 * region picker behaves as described. openManager reaches the manager through the picker's nav
 * item. fill and save drive the form, and pickRegion drives the three-wheel dialog. A child
 * activity's reply reaches its starter only through returnResult, so each test peeks the started
 * intent before followStart. Rows are located by their joined texts through findRow and textOf.
 */
package com.calraria.myigreens.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.model.shop.ConfirmOrderData;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.common.SelectCityActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.shop.OrderConfirmActivity;
import com.calraria.myigreens.widget.AcceptAddressLayout;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Store;
import kankan.wheel.widget.WheelView;

public class AddressJobsTest extends JobTestBase {

    @After
    public void resetLocation() {
        LocationClient.setLocatedCity(null);
    }

    /** A1: from order confirmation the user opens the address list and picks the second address. */
    @Test
    public void pickShippingAddress() throws Exception {
        // The assertions below rely on this user having two addresses: 801, the default on 漕溪北路,
        // and 802 on 文三路 1 号.
        login("13800000001");
        // the cart's "结算" with its line 901 selected starts order confirmation this way
        Activity cart = Robolectric.buildActivity(Activity.class).setup().get();
        OrderConfirmActivity.start(cart, new ConfirmOrderData(new long[] { 901 }));
        OrderConfirmActivity confirm = followStart(cart, OrderConfirmActivity.class);
        AcceptAddressLayout aal = (AcceptAddressLayout) confirm.findViewById(R.id.aal_goods_accept_address);
        // The address layout shows 801 once the quote has loaded, so the default is preselected.
        waitFor("order quote", () -> Long.valueOf(801).equals(aal.getAddressId()));

        aal.performClick();
        // Peeked before followStart so the intent is still at hand for returnResult, which matches
        // the reply to this request.
        Intent started = shadowOf(confirm).peekNextStartedActivity();
        AddressListActivity list = followStart(confirm, AddressListActivity.class);
        View row = waitForRow(listOf(list), "文三路 1 号");
        ListView lv = listOf(list);
        // A row click picks the address and finishes the list at once, with no confirm step.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        assertTrue(list.isFinishing());

        returnResult(confirm, started, list);
        // The confirmation screen switches to 802 only after the result is handed back.
        waitFor("picked address shown", () -> Long.valueOf(802).equals(aal.getAddressId()));
        assertTrue(textOf(aal).contains("文三路 1 号"));
    }

    /** A2: the "管理" item of the picker opens the manager, which lists both addresses, default first. */
    @Test
    public void manageAddresses() throws Exception {
        login("13800000001");
        AddressManagerActivity manager = openManager();
        ListView lv = listOf(manager);
        View first = waitForRow(listOf(manager), "漕溪北路");
        waitForRow(listOf(manager), "文三路 1 号");
        // The default row comes before the other in the same layout pass.
        assertTrue(lv.getPositionForView(first) < lv.getPositionForView(findRow(lv, "文三路 1 号")));
        assertTrue(textOf(first).contains("[默认]"));
    }

    /** A3: "新增收货地址", fill in the form, pick the region, save: the list reloads with it. */
    @Test
    public void addAddress() throws Exception {
        long me = login("13800000001");
        AddressManagerActivity manager = openManager();
        waitForRow(listOf(manager), "漕溪北路");
        click(manager, R.id.btn_add_new_address);
        Intent started = shadowOf(manager).peekNextStartedActivity();
        CreateAddressActivity create = followStart(manager, CreateAddressActivity.class);

        fill(create, "王小二", "13912345678", "延安西路 200 号");
        // Wheel rows 3, 1, 2 produce the region text checked next.
        pickRegion(create, 3, 1, 2);
        assertEquals("广东省深圳市南山区", text(create, R.id.tv_province_city));
        save(create);
        waitFor("saved", create::isFinishing);
        assertEquals("添加成功", lastToast());

        // The new address is appended last on the server, after 801 and 802. It is not the default
        // because its box was left unticked.
        List<Store.Address> all = server.addresses(me);
        assertEquals(3, all.size());
        Store.Address added = all.get(2);
        assertEquals("王小二", added.name);
        assertEquals(Integer.valueOf(440305), added.regionId);
        assertEquals("深圳市", added.cityName);
        assertEquals(0, added.defaultAddr);

        // The manager reloads its list only when the creator's result reaches it.
        returnResult(manager, started, create);
        waitForRow(listOf(manager), "延安西路 200 号");
    }

    /** A4: "编辑" on a row opens the form filled in; after picking the region again, saving updates it. */
    @Test
    public void editAddress() throws Exception {
        long me = login("13800000001");
        AddressManagerActivity manager = openManager();
        View row = waitForRow(listOf(manager), "文三路 1 号");
        row.findViewById(R.id.btn_edit).performClick();
        Intent started = shadowOf(manager).peekNextStartedActivity();
        CreateAddressActivity edit = followStart(manager, CreateAddressActivity.class);
        // The form opens filled with the row's current values.
        assertEquals("林小绿", text(edit, R.id.ed_username));

        ((EditText) edit.findViewById(R.id.ed_addres_detail)).setText("文三路 99 号 3 楼");
        // Rows 2, 0, 2 give 西湖区 as the district, as regionPickerCascade shows for the same rows.
        pickRegion(edit, 2, 0, 2);
        save(edit);
        waitFor("saved", edit::isFinishing);
        assertEquals("修改成功", lastToast());

        List<Store.Address> all = server.addresses(me);
        assertEquals(2, all.size());
        Store.Address a = all.get(1);
        // Editing keeps the id 802 and the count at two, so the save updates the address rather
        // than adding one.
        assertEquals(802, a.addressId);
        assertEquals("文三路 99 号 3 楼", a.addr);
        assertEquals("西湖区", a.regionName);

        returnResult(manager, started, edit);
        waitForRow(listOf(manager), "文三路 99 号 3 楼");
    }

    /** A5: "删除" on a row removes it from the list and from the server. */
    @Test
    public void deleteAddress() throws Exception {
        long me = login("13800000001");
        AddressManagerActivity manager = openManager();
        View row = waitForRow(listOf(manager), "文三路 1 号");
        // No dialog is answered here: the tap alone sends the delete, and the toast marks the
        // server's reply.
        row.findViewById(R.id.btn_delete).performClick();
        waitFor("deleted", () -> "删除成功".equals(lastToast()));
        assertEquals(1, server.addresses(me).size());
        waitFor("row removed", () -> findRow(listOf(manager), "文三路 1 号") == null
                && findRow(listOf(manager), "漕溪北路") != null);
    }

    /** A6: ticking "设为默认" on the second row makes it the only default, first in the list. */
    @Test
    public void setDefaultAddress() throws Exception {
        long me = login("13800000001");
        AddressManagerActivity manager = openManager();
        View row = waitForRow(listOf(manager), "文三路 1 号");
        // Ticking the row's box sends the change. The loop below checks that afterwards 802 alone
        // is default and 801 lost it.
        row.findViewById(R.id.cb_make_address_default).performClick();
        waitFor("made default", () -> "操作成功".equals(lastToast()));

        for (Store.Address a : server.addresses(me)) {
            assertEquals(a.addressId == 802 ? 1 : 0, a.defaultAddr);
        }
        ListView lv = listOf(manager);
        // The list reorders after the reply, so row order and the default mark are polled
        // together.
        waitFor("moved to top", () -> {
            View n = findRow(lv, "文三路 1 号");
            View o = findRow(lv, "漕溪北路");
            return n != null && o != null && lv.getPositionForView(n) < lv.getPositionForView(o)
                    && textOf(n).contains("[默认]") && !textOf(o).contains("[默认]");
        });
    }

    /** B8: the city label of the Shop tab opens the city list; tapping a city shows it on the label. */
    @Test
    public void selectCity() {
        MainActivity main = launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle();
        TextView label = (TextView) main.findViewById(R.id.tv_city_name);
        ((View) label.getParent()).performClick();
        // Idling first lets a posted start run before the started intent is peeked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).peekNextStartedActivity();
        SelectCityActivity select = followStart(main, SelectCityActivity.class);
        View row = waitForRow((ListView) select.findViewById(R.id.listview_city), "深圳");
        // Tapping a city finishes the list at once. The choice travels back only through
        // returnResult.
        row.performClick();
        assertTrue(select.isFinishing());

        returnResult(main, started, select);
        waitFor("label", () -> "深圳".equals(label.getText().toString()));
        // The choice is also stored in the user profile, not only shown on the label.
        assertEquals("深圳", UserProfileManager.getInstance(app()).getCurrentCity());
    }

    /** S6: at start the located city is offered; OK makes it the current city on the Shop tab. */
    @Test
    public void detectCityAndSwitch() {
        // The located name carries the 市 suffix. The dialog title and the stored city use it
        // without the suffix, as 杭州.
        LocationClient.setLocatedCity("杭州市");
        MainActivity main = launch(MainActivity.class);
        // The dialog is shown during launch, so it is already the latest alert when launch
        // returns.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("系统检测到您当前的城市是杭州,是否要切换?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("杭州", UserProfileManager.getInstance(app()).getCurrentCity());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle();
        assertEquals("杭州", text(main, R.id.tv_city_name));

        // the next start locates the same city and does not ask again
        launch(MainActivity.class);
        // assertSame proves the second launch created no new alert, since the latest one is still
        // the first.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A3's checks: each missing or malformed field is refused with its toast and nothing is sent. */
    @Test
    public void addressFormValidation() throws Exception {
        long me = login("13800000001");
        AddressManagerActivity manager = openManager();
        click(manager, R.id.btn_add_new_address);
        CreateAddressActivity create = followStart(manager, CreateAddressActivity.class);

        // Each case has one bad field and the toast it must cause. The region is still unpicked,
        // so the last case has all text fields valid and fails only on the region.
        String[][] cases = {
                { "", "13912345678", "延安西路 200 号", "请填写名称" },
                { "欧阳小明明明", "13912345678", "延安西路 200 号", "名称2~5个字" },
                { "王小二", "", "延安西路 200 号", "请填写手机号" },
                { "王小二", "2391234567", "延安西路 200 号", "请填写正确的手机号" },
                { "王小二", "13912345678", "延安西路 200 号", "请选择省市区" },
        };
        for (String[] c : cases) {
            // The same form is refilled each round, and nothing is reset between cases.
            fill(create, c[0], c[1], c[2]);
            save(create);
            assertEquals(c[3], lastToast());
        }
        pickRegion(create, 0, 0, 0);
        // Whitespace-only detail counts as missing.
        fill(create, "王小二", "13912345678", "   ");
        save(create);
        assertEquals("请填详细地址", lastToast());
        // Four characters fall below the 5 to 50 range.
        fill(create, "王小二", "13912345678", "延安西路");
        save(create);
        assertEquals("详细地址5~50个字", lastToast());
        settle();
        // settle runs pending work, so a stray save would by now have finished the activity or
        // reached the server.
        assertFalse(create.isFinishing());
        assertEquals(2, server.addresses(me).size());

        // Boundary values pass: a five-character name and a five-character detail.
        fill(create, "欧阳小明明", "13912345678", "文三路1号");
        save(create);
        waitFor("saved", create::isFinishing);
        // Province row 0, picked above, resolves to 北京市.
        assertEquals("北京市", server.addresses(me).get(2).provinceName);
    }

    /**
     * The region picker: each wheel lists the children of the row chosen above it, turning the
     * province starts its city list over at the first city, Cancel keeps the pick, and reopening shows it.
     */
    @Test
    public void regionPickerCascade() throws Exception {
        login("13800000001");
        AddressManagerActivity manager = openManager();
        click(manager, R.id.btn_add_new_address);
        CreateAddressActivity create = followStart(manager, CreateAddressActivity.class);

        // pickRegion returns the closed dialog, whose wheels can still be read.
        AlertDialog d = pickRegion(create, 3, 1, 2);
        assertEquals("广东省深圳市南山区", text(create, R.id.tv_province_city));
        // Only visible wheel children are read, each followed by a | mark, and three districts
        // show for this city.
        assertEquals("罗湖区|福田区|南山区|", wheelTexts(d, R.id.district));

        // Reopening the picker shows the last confirmed rows.
        click(create, R.id.tv_province_city);
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, ((WheelView) d.findViewById(R.id.province)).getCurrentItem());
        assertEquals(1, ((WheelView) d.findViewById(R.id.city)).getCurrentItem());
        assertEquals(2, ((WheelView) d.findViewById(R.id.district)).getCurrentItem());
        ((WheelView) d.findViewById(R.id.province)).setCurrentItem(2);
        assertEquals("杭州市|宁波市|", wheelTexts(d, R.id.city));
        assertEquals("上城区|拱墅区|西湖区|", wheelTexts(d, R.id.district));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浙江省杭州市西湖区", text(create, R.id.tv_province_city));

        click(create, R.id.tv_province_city);
        d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) d.findViewById(R.id.province)).setCurrentItem(0);
        // Cancel drops the province change made in the dialog.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浙江省杭州市西湖区", text(create, R.id.tv_province_city));
    }

    /** One default: adding an address with "设为默认" ticked takes the default from the old one. */
    @Test
    public void newDefaultAddressReplacesOldDefault() throws Exception {
        long me = login("13800000001");
        AddressManagerActivity manager = openManager();
        waitForRow(listOf(manager), "漕溪北路");
        click(manager, R.id.btn_add_new_address);
        Intent started = shadowOf(manager).peekNextStartedActivity();
        CreateAddressActivity create = followStart(manager, CreateAddressActivity.class);
        fill(create, "王小二", "13912345678", "延安西路 200 号");
        pickRegion(create, 1, 0, 0);
        ((android.widget.CheckBox) create.findViewById(R.id.cb_make_address_default)).setChecked(true);
        save(create);
        waitFor("saved", create::isFinishing);

        // Counting defaults over all addresses catches a second default left on 801.
        int defaults = 0;
        for (Store.Address a : server.addresses(me)) {
            defaults += a.defaultAddr;
            assertEquals("延安西路 200 号".equals(a.addr) ? 1 : 0, a.defaultAddr);
        }
        assertEquals(1, defaults);

        returnResult(manager, started, create);
        ListView lv = listOf(manager);
        View added = waitForRow(lv, "延安西路 200 号");
        View old = findRow(lv, "漕溪北路");
        // The new default is moved to the top row.
        assertEquals(0, lv.getPositionForView(added));
        assertTrue(textOf(added).contains("[默认]"));
        assertFalse(textOf(old).contains("[默认]"));
    }

    // ---- helpers

    private AddressManagerActivity openManager() {
        // The manager is reached through the picker's manager nav item, so it starts as a child of
        // the list.
        AddressListActivity list = launch(AddressListActivity.class);
        NavigationBar nav = (NavigationBar) list.findViewById(R.id.nav_bar);
        nav.findViewByNavItem(NavItems.manager).performClick();
        return followStart(list, AddressManagerActivity.class);
    }

    /**
     * Sets only the three text fields; the region comes only from pickRegion.
     */
    private static void fill(Activity a, String name, String phone, String detail) {
        ((EditText) a.findViewById(R.id.ed_username)).setText(name);
        ((EditText) a.findViewById(R.id.ed_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.ed_addres_detail)).setText(detail);
    }

    private static void save(Activity a) {
        ((NavigationBar) a.findViewById(R.id.nav_bar)).findViewByNavItem(NavItems.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the region row, turns the three wheels to the given rows and presses OK. */
    private static AlertDialog pickRegion(Activity a, int province, int city, int district) {
        // The wheel indexes are a row among the provinces, then among that province's cities, then
        // among that city's districts.
        click(a, R.id.tv_province_city);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ((WheelView) d.findViewById(R.id.province)).setCurrentItem(province);
        ((WheelView) d.findViewById(R.id.city)).setCurrentItem(city);
        ((WheelView) d.findViewById(R.id.district)).setCurrentItem(district);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        return d;
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnResult(Activity from, Intent started, Activity child) {
        // The child's recorded result code and data are passed to the starter by hand, against the
        // intent it started. The main looper then runs what the result handling posted.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View waitForRow(ListView lv, String text) {
        // A one-slot array carries the found row out of the lambda.
        View[] found = new View[1];
        // The row count in the message is taken once, when the wait starts.
        waitFor("row " + text + " among " + lv.getCount(), () -> {
            found[0] = findRow(lv, text);
            return found[0] != null;
        });
        return found[0];
    }

    private static String wheelTexts(AlertDialog d, int id) {
        WheelView w = (WheelView) d.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < w.getChildCount(); i++) {
            if (w.getChildAt(i).getVisibility() == View.VISIBLE) {
                sb.append(textOf(w.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static ListView listOf(CommonRefreshListActivity<?> a) {
        return a.getListviewPullToRefresh().getRefreshableView();
    }

    /** The list row (a direct child of the list) one of whose texts is or contains the given text. */
    private static View findRow(ListView lv, String text) {
        // Lays the list out at 1080 by 4000 pixels before each search so its rows exist as child
        // views. Only rows that fit in that height can be found.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Matches by substring over the row's joined texts.
            if (textOf(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static String textOf(View v) {
        // A TextView contributes its text followed by a | mark, which keeps texts apart: two
        // labels a and b give a|b|.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Groups contribute their children's texts depth first; any other view contributes
        // nothing.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(textOf(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
