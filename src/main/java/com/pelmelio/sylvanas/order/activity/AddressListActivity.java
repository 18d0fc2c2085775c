/*
 * Lists the user's addresses fetched from /api/address/list and marks the one whose id was passed
 * in as addressId. A row tap returns that address to the caller. The edit icon or long-press menu
 * opens EditAddressActivity, the add button opens NewAddressActivity, and delete asks for
 * confirmation and then posts /api/address/delete. Both the list and delete requests report back
 * to whenAsyncTaskFinished, which picks its branch by url. The fields addressList, address and pw
 * are shared by the adapter, the listeners and the callbacks. An intentCode of 1024 switches the
 * screen to a manage mode that uses a different title and does not select an address when a row is
 * tapped.
 */
package com.pelmelio.sylvanas.order.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTaskNextSprint;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.form.address.Address;
import com.pelmelio.sylvanas.order.form.address.AddressList;
import com.pelmelio.sylvanas.order.form.address.NormalAddressBack;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地址界面
 */
public class AddressListActivity extends BaseActivity implements WhenAsyncTaskFinishedNextSprint {
    /**
     * Tag used when logging a successful delete.
     */
    private final static String TAG = AddressListActivity.class.getSimpleName();

    /**
     * Replaced by the server's list on each successful load. The adapter reads this field on every
     * call, so it always shows the list currently stored here.
     */
    List<Address> addressList = new ArrayList<>();
    /**
     * Entry whose id matched addressId after the last successful load, or null when none matched;
     * goBack returns it.
     */
    Address address;
    /**
     * Starts as "" so the equals calls in the match loop and getView never run on null before
     * initData or restoreData.
     */
    String addressId = "";

    @InjectId
    ListView lvAddress;
    /**
     * Created on the first successful list response, so it stays null until then and every
     * notifyDataSetChanged call is guarded.
     */
    BaseAdapter addressAdapter;
    @InjectId
    TextView bnAdd;
    @InjectId
    RelativeLayout rlRoot;
    /**
     * Holds one popup at a time: either the long-press menu or the delete confirmation. Each new
     * popup overwrites it, so dismiss calls act on the latest one.
     */
    PopupWindow pw;
    /**
     * 1024 means manage mode. It is 0 when the key is absent, since that is Bundle.getInt's
     * default. It is forwarded to the edit and new-address screens.
     */
    int intentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_activity);
        ActivityStack.getInstance().addActivity(this);
        // Launch extras win; saved state is read here only when there are no extras.
        // onRestoreInstanceState reads it again later.
        if (getIntent() != null && getIntent().getExtras() != null) {
            initData(getIntent().getExtras());
        } else {
            restoreData(savedInstanceState);
        }
        // Runs after the data is read, because intentCode chooses the title here and the row
        // behaviour in the adapter.
        initComp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edit (request 1006, result 1007) and add (request 1004, result 1013) both return an
        // address in the extras of data. That address is passed straight on to the caller and this
        // screen closes. Any other pair, such as leaving the editor another way, falls to the
        // reload below.
        if (requestCode == 1006 && resultCode == 1007) {
            Address address = (Address) data.getExtras().getSerializable("address");
            selectAddress(address);
        } else if (requestCode == 1004 && resultCode == 1013) {
            Address address = (Address) data.getExtras().getSerializable("address");
            selectAddress(address);
        } else {
            // Emptying the list first clears the rows on screen until the new response replaces
            // addressList.
            addressList.clear();
            if (addressAdapter != null) {
                addressAdapter.notifyDataSetChanged();
            }
            loadAddressList();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreData(savedInstanceState);
    }

    @Override
    public void initComp() {
        ParseAnnotationUtils.autoInjectFieldsId(this);
        // Manage mode gets its own title; both titles make the up button act like back.
        if (intentCode == 1024) {
            TopbarHelper.initUpAndNoRight(this, rlRoot, getString(R.string.select_address_title_2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        } else {
            TopbarHelper.initUpAndNoRight(this, rlRoot, getString(R.string.select_address_title), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        loadAddressList();
        bnAdd.setOnClickListener(new NewAddressOnclickListener());
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open popup; the next one leaves with goBack.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            return;
        } else {
            goBack();
        }
    }

    /**
     * Reuses the launching Intent, so its original extras go back together with these. Result 1008
     * carries the matched address, which may be null, and the list size; with no list loaded the
     * size is 0.
     */
    private void goBack() {
        Intent intent = this.getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        bundle.putInt("size", addressList.size());
        intent.putExtras(bundle);
        this.setResult(1008, intent);
        this.finish();
    }

    @Override
    public void initData(Bundle bundle) {
        // A null bundle leaves addressId as "" and intentCode as 0.
        if (bundle != null) {
            addressId = NullUtils.null2String(bundle.getString("addressId"));
            intentCode = bundle.getInt("intentCode");
        }
    }

    /**
     * Reads the same keys that saveData writes.
     */
    @Override
    public void restoreData(Bundle bundle) {
        if (bundle != null) {
            addressId = NullUtils.null2String(bundle.getString("addressId"));
            intentCode = bundle.getInt("intentCode");
        }
    }

    @Override
    public Bundle saveData(Bundle bundle) {
        // Only addressId and intentCode are saved. The list itself is not saved; it is fetched
        // again in initComp.
        bundle.putString("addressId", addressId);
        bundle.putInt("intentCode", intentCode);
        return bundle;
    }

    @Override
    public void whenAsyncTaskFinished(Object obj, String url) {
        // Called first for both URLs; only the delete request shows a dialog before it starts.
        ProgressDialogLoader.stopProgressDialog();
        // A null obj is ignored for both URLs, leaving the list and address unchanged.
        if (url.equals("/api/address/list") && obj != null) {
            AddressList response = (AddressList) obj;
            // The list only updates when the code is the string "0" and both data and its
            // address_list are present. Any other response leaves the previous list and selection
            // in place.
            if (response.getCode().equals("0") && response.getData() != null && response.getData().getAddress_list() != null) {
                addressList = response.getData().getAddress_list();
                // The first success binds a new adapter; later successes just notify it, because
                // it already reads the replaced field.
                if (addressAdapter == null) {
                    addressAdapter = new AddressLvDataAdapter();
                    lvAddress.setAdapter(addressAdapter);
                } else {
                    addressAdapter.notifyDataSetChanged();
                }
                // Takes the first entry whose id equals addressId. For example, with addressId
                // "12" and ids ["5","12"], address becomes the second entry; with ids ["5","7"] it
                // is set to null.
                boolean exist = false;
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressId.equals(NullUtils.null2String(addressList.get(i).getId()))) {
                        exist = true;
                        address = addressList.get(i);
                        break;
                    }
                }
                if (!exist) {
                    address = null;
                }
            }
        } else if (url.equals("/api/address/delete") && obj != null) {
            // A successful delete clears the list and reloads it, so address is worked out again
            // from the new list. A code other than "0" changes nothing and shows nothing.
            NormalAddressBack response = (NormalAddressBack) obj;
            if (response.getCode().equals("0")) {
                Log.i(TAG, "删除地址成功");
                addressList.clear();
                if (addressAdapter != null) {
                    addressAdapter.notifyDataSetChanged();
                }
                loadAddressList();
            }
        }
    }

    /**
     * Returns result 1009 with only the chosen address, no size, and closes; it is used by row
     * taps and by the edit and add results.
     */
    private void selectAddress(Address address) {
        Intent intent = this.getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        intent.putExtras(bundle);
        this.setResult(1009, intent);
        this.finish();
    }

    /**
     * GET with null where the delete call passes its request map. The response is handled by the
     * "/api/address/list" branch of whenAsyncTaskFinished as an AddressList.
     */
    private void loadAddressList() {
        new CommonAsyncHttpGetTaskNextSprint(
                null,
                this,
                "/api/address/list",
                this,
                AddressList.class
        ).execute();
    }

    private class AddressLvDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A view is inflated only when none is recycled, and its child views are cached in the
            // tag so reused rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.address_list_lv_item, null);
                ImageView ivCheckbox = (ImageView) convertView.findViewById(R.id.ivCheckbox);
                ImageView ivEdit = (ImageView) convertView.findViewById(R.id.ivEdit);
                TextView tvConsignee = (TextView) convertView.findViewById(R.id.tvConsignee);
                TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
                TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                vh.ivCheckbox = ivCheckbox;
                vh.ivEdit = ivEdit;
                vh.tvConsignee = tvConsignee;
                vh.tvPhone = tvPhone;
                vh.tvAddress = tvAddress;
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Address address = addressList.get(position);

            // The tick compares against the addressId passed in, not the matched address field. So
            // after a reload that finds no match, no row is ticked.
            if (NullUtils.null2String(address.getId()).equals(NullUtils.null2String(addressId))) {
                vh.ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.icon_checkbox_act_1));
            } else {
                vh.ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.icon_checkbox_dft_1));
            }
            String realName = StringUtils.dotAfterLength(NullUtils.null2String(address.getReal_name()), 9);
            vh.tvConsignee.setText(NullUtils.null2String(realName));
            vh.tvPhone.setText(NullUtils.null2String(address.getPhone()));
            // Province, city, county and street are joined with no separator.
            vh.tvAddress.setText(NullUtils.null2String(address.getProvince()) + NullUtils.null2String(address.getCity()) + NullUtils.null2String(address.getCounty()) + NullUtils.null2String(address.getAddress()));

            // Listeners are set again on every call because recycled views still hold the previous
            // row's listeners and address.
            convertView.setOnClickListener(new SelectAddressOnclickListener(address));
            convertView.setOnLongClickListener(new AddressLongClickListener(address));
            vh.ivEdit.setOnClickListener(new ModifyAddressOnclickListener(address));
            // Must come after the row click listener is set, since it clears it. In manage mode
            // the tick is hidden and taps select nothing, while long-press and the edit icon still
            // work.
            if (intentCode == 1024) {
                vh.ivCheckbox.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView ivCheckbox;
        ImageView ivEdit;
        TextView tvConsignee;
        TextView tvPhone;
        TextView tvAddress;
    }

    /**
     * Row tap that returns its bound address through selectAddress.
     */
    private class SelectAddressOnclickListener implements View.OnClickListener {

        Address address;

        private SelectAddressOnclickListener(Address address) {
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            selectAddress(address);
        }
    }

    private class AddressLongClickListener implements View.OnLongClickListener {

        Address address;

        private AddressLongClickListener(Address address) {
            this.address = address;
        }

        @Override
        public boolean onLongClick(View v) {
            View contentView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.address_list_pw, null);
            // The fourth argument makes the popup focusable; the interceptor returns false, so
            // touches reach the popup's buttons as normal.
            pw = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
            pw.setTouchable(true);
            pw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_l1));
            pw.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
            Button bnEdit = (Button) contentView.findViewById(R.id.bnEdit);
            Button bnDelete = (Button) contentView.findViewById(R.id.bnDelete);
            bnEdit.setOnClickListener(new ModifyAddressOnclickListener(address));
            // The id is turned into a String by concatenation, so it works whatever type getId
            // returns.
            bnDelete.setOnClickListener(new DeleteAddressOnclickListener("" + address.getId()));
            pw.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
            // Returning true consumes the long press, so no click (selection) follows it.
            return true;
        }
    }

    private class ModifyAddressOnclickListener implements View.OnClickListener {

        Address address;

        private ModifyAddressOnclickListener(Address address) {
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            // pw is null if no popup has been opened yet, for example when the row's edit icon is
            // tapped first.
            if (pw != null) {
                pw.dismiss();
            }
            Intent intent = new Intent(AddressListActivity.this, EditAddressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", address);
            bundle.putInt("intentCode", intentCode);
            intent.putExtras(bundle);
            // Request 1006; a 1007 result selects the edited address, and any other result reloads
            // the list.
            startActivityForResult(intent, 1006);
        }
    }

    private class DeleteAddressOnclickListener implements View.OnClickListener {

        String id;

        private DeleteAddressOnclickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // pw is the long-press menu here, since this listener is only attached inside that
            // menu, so it cannot be null. The menu is closed and pw is then replaced by the
            // confirmation popup.
            pw.dismiss();
            View contentView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.address_delete_enquire_dialog, null);
            pw = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
            pw.setTouchable(true);
            pw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_l1));
            pw.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
            Button bnYes = (Button) contentView.findViewById(R.id.bn_yes);
            Button bnNo = (Button) contentView.findViewById(R.id.bn_no);
            bnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the delete and closes the dialog; the list refreshes only after the
                    // server answers with code "0".
                    deleteAddress(DeleteAddressOnclickListener.this.id);
                    pw.dismiss();
                }
            });
            bnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            pw.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
        }

        private void deleteAddress(String id) {
            Map requestMap = new HashMap();
            requestMap.put("id", id);
            // The dialog shown here is stopped in whenAsyncTaskFinished when the response arrives.
            ProgressDialogLoader.showDefaultProgressDialog(AddressListActivity.this);
            new CommonAsyncHttpPostTaskNextSprint(
                    requestMap,
                    AddressListActivity.this,
                    "/api/address/delete",
                    AddressListActivity.this,
                    NormalAddressBack.class
            ).execute();
        }
    }

    private class NewAddressOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AddressListActivity.this, NewAddressActivity.class);
            intent.putExtra("intentCode", intentCode);
            // Request 1004; a 1013 result selects the new address at once, and any other result
            // reloads the list.
            startActivityForResult(intent, 1004);
        }
    }
}
