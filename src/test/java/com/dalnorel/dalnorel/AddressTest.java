/*
 * Tests of the delivery address screens reached from the account tab: the empty list, adding an
 * address with the three-level region picker, editing its street, and the empty-field check of the
 * add form. Results are checked both on screen and in the stub backend's address records.
 * pickRegion and type are static and take the form as a parameter, so they work on any screen that
 * uses these ids.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorel.app.R;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** U14 the delivery addresses from the account tab: list, add with the region picker, edit. */
public class AddressTest extends TabTestBase {

	/** Picks province, city and area in the region picker the button opens, back to the form. */
	static void pickRegion(Activity form, int buttonId) throws Exception {
		form.findViewById(buttonId).performClick();
		Activity picker = Host.follow(form, 500, 5000);
		assertEquals(AddressSelectCityActivity.class, picker.getClass());
		// The three lists are tapped in order, province, then city, then area; a short run before
		// each tap lets the picker settle after the previous choice.
		int[] lists = { R.id.id_province, R.id.id_city, R.id.id_area };
		String[] names = { "河南省", "郑州市", "金水区" };
		for (int i = 0; i < lists.length; i++) {
			Host.run(100);
			ShopsTest.tapItem((AdapterView<?>) picker.findViewById(lists[i]), names[i]);
		}
		// The picker must close itself after the area is picked and hand control back to the form
		// that opened it.
		assertEquals(form, Host.follow(picker, 500, 5000));
	}

	/** Types name, phone and street into an add-address form (both add screens share its ids). */
	static void type(Activity form, String name, String phone, String street) {
		((TextView) form.findViewById(R.id.address_uname)).setText(name);
		((TextView) form.findViewById(R.id.address_phone)).setText(phone);
		((TextView) form.findViewById(R.id.address_ext)).setText(street);
	}

	Map<String, Object> address(String id) {
		// The test user's stored address with this id, as the backend's store holds it.
		return backend.store().address(USER_ID, id);
	}

	/** Logged in, from the account tab's list to the address list. */
	Activity openAddresses() throws Exception {
		saveLoginOfEarlierRun();
		TabActivity main = startApp();
		// The address list is reached through the row of the account tab's operation list that
		// bears its label.
		GoodsInfoTest.tap(openTab(main, R.id.tab_account, "user_account"), R.id.account_oper_list, "收货地址");
		Activity list = Host.follow(main, 1000, 10000);
		assertEquals(UserAddressActivity.class, list.getClass());
		return list;
	}

	@Test
	public void addAnAddressWithItsRegionThenEditIt() throws Exception {
		Activity list = openAddresses();
		// A fresh login has no addresses, so the list shows its empty text.
		assertShows(Host.visibleTexts(list), Arrays.asList("还没有收货地址"));
		list.findViewById(R.id.add_user_address_button).performClick();
		Activity add = Host.follow(list, 1000, 10000);
		type(add, "李四", "13911112222", "花园路1号");
		pickRegion(add, R.id.base_address_but);
		add.findViewById(R.id.save_address_but).performClick();
		assertEquals(list, Host.follow(add, 1000, 10000));
		// The first saved address gets id "1"; the store keeps name, phone, the three region names
		// and the street in separate fields.
		assertEquals(Arrays.asList("李四", "13911112222", "河南省", "郑州市", "金水区", "花园路1号"),
				Arrays.asList(address("1").get("address_name"), address("1").get("address_phone"), address("1").get("pro_name"),
						address("1").get("city_name"), address("1").get("area_name"), address("1").get("address_info")));
		// The list joins the three region names and the street into one line.
		assertShows(Host.visibleTexts(list), Arrays.asList("李四", "13911112222", "河南省郑州市金水区花园路1号"));

		GoodsInfoTest.tap(list, R.id.user_address_list, "李四");
		Activity edit = Host.follow(list, 1000, 10000);
		assertEquals(UserAddressInfoActivity.class, edit.getClass());
		((TextView) edit.findViewById(R.id.address_info_address)).setText("花园路2号");
		edit.findViewById(R.id.save_address_but).performClick();
		assertEquals(list, Host.follow(edit, 1000, 10000));
		assertEquals("花园路2号", address("1").get("address_info"));
		// Editing only the street leaves the area picked earlier unchanged.
		assertEquals("金水区", address("1").get("area_name"));
		assertShows(Host.visibleTexts(list), Arrays.asList("河南省郑州市金水区花园路2号"));
	}

	@Test
	public void emptyNameOrPhoneGetsTheFormsMessage() throws Exception {
		Activity list = openAddresses();
		list.findViewById(R.id.add_user_address_button).performClick();
		Activity add = Host.follow(list, 1000, 10000);
		type(add, "", "13911112222", "花园路1号");
		add.findViewById(R.id.save_address_but).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		type(add, "李四", "", "花园路1号");
		add.findViewById(R.id.save_address_but).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		// Both an empty name and an empty phone give the same toast; the run before counting lets
		// any request reach the store, and none arrives.
		Host.run(1000);
		assertEquals(0, backend.store().addresses(USER_ID).size());
	}
}
