/*
 * Screen for creating or editing a location reminder: a title, friend ids, a place name with
 * address, and coordinates, sent as one JSON POST. The isEdit flag in the "bundle" extra decides
 * whether the fields start blank or are filled from the parcelable "model". Tapping the friends
 * text opens ChooseFriendsActivity with request code 1. Tapping the description or the address
 * opens ChooseMapAddressActivity with code 2. onActivityResult routes each RESULT_OK reply to the
 * matching apply method, which updates the shown text and the values save sends. save checks the
 * inputs, posts them, and finishes with RESULT_OK when the reply code is 1.
 */
package com.torteren.location.ui.UserCenter.MyRemindCoordinate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.FriendsListManager;
import com.torteren.location.model.response.ResMyCarePeople;
import com.torteren.location.model.response.ResRemindCoordinate;
import com.torteren.location.util.HttpUtil;
import com.radara.location.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.DialogUtil;

public class RemindCoordinateEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is set only when isEdit is true. Its geo_id is what save sends.
     */
    public ResRemindCoordinate remindCoordinate;

    public EditText titleEdit;
    public TextView friendsText,descText,addressText;

    /**
     * 经纬度坐标*/
    public double latitude,longitude;

    public boolean isEdit = false;

    /**
     * These ids are sent by save and passed to the friend chooser, which returns the full
     * replacement list.
     */
    public ArrayList<String> selectedFriendCids = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_coordinate_edit);

        Intent in = getIntent();
        Bundle bundle = in.getBundleExtra("bundle");
        isEdit = bundle.getBoolean("isEdit");

        titleEdit = findViewById(R.id.et_title);
        friendsText = findViewById(R.id.tv_friends);
        descText = findViewById(R.id.tv_desc);
        addressText = findViewById(R.id.tv_address);

        if (isEdit) {
            //编辑项目
            TextView titleView = findViewById(R.id.tv_navTitle);
            titleView.setText( AppUtils.getString(this, R.string.remind_add_nav_title_edit));

            remindCoordinate = bundle.getParcelable("model");

            titleEdit.setText( remindCoordinate.getTitle() );
            // The friend ids are copied so the chooser and save start from the stored reminder's
            // friends.
            selectedFriendCids.addAll(remindCoordinate.getFriends());
            if (remindCoordinate.getFriends().size()>0){
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < remindCoordinate.getFriends().size(); i++) {
                    String cid = remindCoordinate.getFriends().get(i);
                    // Each id must be present in the FriendsListManager map, because the friend's
                    // nickname and phone are read from it directly.
                    ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(cid);
                    sb.append(AppUtils.formatNamePhone(friend.getNickname(),friend.getPhone()));
                    sb.append(",  ");
                }
                // Each entry is followed by a comma and two spaces, which is three characters, so
                // deleting the last three removes the trailing separator. For example, "A,  B,  "
                // becomes "A,  B".
                sb.delete(sb.length()- 3 ,sb.length());
                friendsText.setText(sb.toString());
            }else{
                // The placeholder text also serves as the "nothing chosen" marker that save
                // checks.
                friendsText.setText(AppUtils.getString(this, R.string.remind_add_please));
            }


            descText.setText( remindCoordinate.getDesc() );
            addressText.setText( remindCoordinate.getAddress() );

            longitude = remindCoordinate.getLng();
            latitude = remindCoordinate.getLat();


        }


        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        Button completeButton = findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);

        friendsText.setOnClickListener(this);
        descText.setOnClickListener(this);
        addressText.setOnClickListener(this);



    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_complete:
                save();
                break;
            case R.id.tv_friends:{
                Intent in = new Intent(RemindCoordinateEditActivity.this, ChooseFriendsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("friends",selectedFriendCids);
                in.putExtra("bundle",bundle);
                startActivityForResult(in,1);
                break;
            }
            case R.id.tv_desc:
            case R.id.tv_address:{
                Intent in = new Intent(RemindCoordinateEditActivity.this, ChooseMapAddressActivity.class);
                Bundle bundle = new Bundle();
                // The current texts and coordinates go to the map screen, which compares the name
                // with the placeholder to choose where to centre.
                bundle.putString("name", descText.getText().toString());
                bundle.putString("address", addressText.getText().toString());
                bundle.putDouble("lng", longitude);
                bundle.putDouble("lat", latitude);
                in.putExtra("bundle",bundle);
                startActivityForResult(in,2);
                break;
            }

        }
    }

    public final void save() {
        String remind_title = titleEdit.getText().toString().trim();
        // A title that is empty or only whitespace is rejected after the trim.
        if(TextUtils.isEmpty(remind_title)){
            Toast.makeText(this, AppUtils.getString(this, R.string.remind_add_check_title), Toast.LENGTH_SHORT).show();
            return;
        }

        String remind_friends = friendsText.getText().toString().trim();
        String remind_friends_def = AppUtils.getString(this, R.string.remind_add_please);
        // This check compares the shown text with the placeholder, not selectedFriendCids itself.
        if (remind_friends.equals(remind_friends_def)){
            Toast.makeText(this, AppUtils.getString(this, R.string.remind_add_check_friends), Toast.LENGTH_SHORT).show();
            return;
        }

        String remind_address = addressText.getText().toString().trim();
        String remind_address_def = AppUtils.getString(this, R.string.remind_add_please);
        // The address is checked the same way. The description is sent without any check.
        if (remind_address.equals(remind_address_def)){
            Toast.makeText(this, AppUtils.getString(this, R.string.remind_add_check_address), Toast.LENGTH_SHORT).show();
            return;
        }

        String desc = descText.getText().toString();

        loadingDialog = DialogUtil.showLoading(this, getString(R.string.loading));

        Map<String,Object> params = new HashMap<>();
        // A new reminder sends geo_id 0, while an edit sends the stored id.
        int remind_geo_id = 0;
        if (isEdit) {
            remind_geo_id = remindCoordinate.getGeo_id();
        }
        params.put("geo_id",remind_geo_id);
        params.put("title",remind_title);
        params.put("desc",desc);
        params.put("address",remind_address);
        params.put("lng",longitude);
        params.put("lat",latitude);
        // toArray gives an Object[], which fastjson writes as a JSON array of the ids.
        params.put("friends",selectedFriendCids.toArray());


        String jsonStr = new JSONObject(params).toJSONString();

        Log.d("~~~", jsonStr);

        // Java always supports UTF-8, so the empty-array default is not expected to be sent.
        byte[] body = new byte[0];
        try {
            body = jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.postBody(this, "https://api.example/api/v3/track/geofence", HttpUtil.buildCommonParams(this), body, new HttpUtil.StringCallback() {
            @Override
            public void onResult(int status, String message, String response) {
                // The dialog is dismissed before parsing, so it closes whatever the reply holds.
                DialogUtil.dismiss(loadingDialog);

                Log.d("Service", response);


                JSONObject json= JSON.parseObject(response);

                // Only code 1 counts as success. Otherwise the reply's "data" field is shown as
                // the error text.
                int code = json.getIntValue("code");
                if(code == 1){
                    Toast.makeText(RemindCoordinateEditActivity.this, AppUtils.getString(RemindCoordinateEditActivity.this, R.string.remind_add_save_success), Toast.LENGTH_SHORT).show();
                    // No data is attached, so the caller only learns that a save happened.
                    setResult(RESULT_OK);

                    finish();
                }else{
                    String errorMsg = json.getString("data");
                    Toast.makeText(RemindCoordinateEditActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 选择地址返回结果
     * */
    public final void applyAddressResult( Intent in ) {
        Bundle bundle = in.getBundleExtra("bundle");
        // The map screen's title becomes the description and its subtitle the address.
        descText.setText(bundle.getString("title"));
        addressText.setText(bundle.getString("subtitle"));
        longitude = bundle.getDouble("lng");
        latitude = bundle.getDouble("lat");
    }

    /**
     * 选择联系人返回结果
     * */
    public final void applyFriendsResult( Intent in ) {
        Bundle bundle = in.getBundleExtra("bundle");

        ArrayList<String> tmp = bundle.getStringArrayList("friends");

        // The returned list replaces the whole selection, including when it is empty.
        selectedFriendCids.clear();
        selectedFriendCids.addAll(tmp);

        if (selectedFriendCids.size()>0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedFriendCids.size(); i++) {
                String cid = selectedFriendCids.get(i);
                ResMyCarePeople friend = FriendsListManager.getInstance().getFriendsMap().get(cid);
                sb.append(AppUtils.formatNamePhone(friend.getNickname(),friend.getPhone()));
                sb.append(",  ");
            }
            // The trailing separator is trimmed the same way as in onCreate.
            sb.delete(sb.length()- 3 ,sb.length());
            friendsText.setText(sb.toString());
        }else{
            friendsText.setText(AppUtils.getString(this,  R.string.remind_add_please));
        }
        
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 match the requests started in onClick. Other replies, and replies without
        // RESULT_OK, change nothing.
        if (requestCode==1 && resultCode==RESULT_OK){
            applyFriendsResult(data);
        }else if (requestCode==2 && resultCode==RESULT_OK){
            applyAddressResult(data);
        }
    }
}
