/*
 * Shows the logged-in user's profile in two property lists and lets the user edit it through
 * inline text, selection dialogs, a photo picker and a separate signature screen. Dialog picks and
 * the avatar upload are recorded in changedUserProfile as they happen, while the inline nickname
 * and work text is read from the rows only when saving. The avatar is uploaded as soon as it is
 * picked, so saving sends only its returned URL. When the save item is pressed, the whole change
 * set goes to the member-update API; on success the values are copied into the local
 * UserProfileManager, RESULT_OK is set and the screen closes.
 */
package com.calraria.myigreens.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.google.gson.reflect.TypeToken;
import com.calraria.myigreens.MYIGreensApplication;
import com.calraria.myigreens.R;
import com.calraria.myigreens.common.CommonParams;
import com.calraria.myigreens.dialog.AddressSelectDialog;
import com.calraria.myigreens.dialog.DateSelectDialog;
import com.calraria.myigreens.dialog.GenderSelectDialog;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.common.FileUploadJsonResult;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.address.AddressCity;
import com.calraria.myigreens.model.address.AddressDistrict;
import com.calraria.myigreens.model.address.AddressProvince;
import com.calraria.myigreens.model.user.Gender;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.model.user.UserProfile;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.utils.IOUtils;
import com.calraria.myigreens.utils.ImageUtils;
import com.calraria.myigreens.utils.StringUtils;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyItem;
import com.calraria.myigreens.widget.PropertyListView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserProfileActivity extends BaseNavActivity implements PropertyItem.OnPropertyClickListener, View.OnClickListener {

    private PropertyListView propertyListview;
    private PropertyListView propertyListview2;

    private PropertyItem itemNickname;
    private PropertyItem itemBirthday;
    private PropertyItem itemAddress;
    private PropertyItem itemWork;
    private PropertyItem itemSignature;
    private PropertyItem itemGender;

    private UserProfileManager mUserProfile;

    private RemoteImageView mAvartImg;

    private List<AddressProvince> mAddressData;

    /**
     * Collects only what the user changed through dialogs or the avatar upload; gender and address
     * stay unset until picked, which saveLatestInfoToUserProfile relies on when deciding whether
     * to copy them.
     */
    private final UserProfile changedUserProfile = new UserProfile();
    /**
     * URL returned by the server for a newly uploaded avatar; stays null until an upload succeeds,
     * and while null the stored head URLs are left unchanged.
     */
    private String newAvartUrl;

    /**
     * Request code for UserSignatureActivity, matched in onActivityResult; as a final field with a
     * constant initializer it can serve as a switch case label.
     */
    private final int req_code_signature = 10086;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mUserProfile = UserProfileManager.getInstance(this);
        // initView must run before fillData, because fillData writes into the PropertyItem rows
        // created there.
        initView();
        fillData();
        // Syncs user info with the server behind a progress dialog; the callback only dismisses
        // the dialog, so the rows keep the values fillData took from the local profile.
        refreshUserInfo();
    }

    private void initView() {
        propertyListview = (PropertyListView) findViewById(R.id.property_listview);
        propertyListview2 = (PropertyListView) findViewById(R.id.property_listview_2);

        propertyListview.setOnPropertyClickListener(this);
        propertyListview2.setOnPropertyClickListener(this);

        // Inflated against the list without attaching it, so it gets layout params from the list
        // but is placed only by addEndView below.
        View avartIcon = LayoutInflater.from(this).inflate(R.layout.temp_property_avart, propertyListview, false);
        mAvartImg = (RemoteImageView) avartIcon.findViewById(R.id.img_avart);
        mAvartImg.setOnClickListener(this);

        // The avatar row carries the id R.string.property_profile_avart, so tapping the row goes
        // through onPropertyClick and tapping the image goes through onClick; both open the photo
        // picker.
        propertyListview.add(R.string.property_profile_avart).addEndView(avartIcon);
        // Nickname and work are edited inline, so submitUserProfile and
        // saveLatestInfoToUserProfile read their text straight from these rows instead of tracking
        // changes.
        itemNickname = propertyListview.add(R.string.property_profile_nickname).setEndInfoValueEditable(true);
        itemGender = propertyListview2.add(R.string.property_profile_gender);
        itemBirthday = propertyListview2.add(R.string.property_profile_birthday);
        itemAddress = propertyListview2.add(R.string.property_profile_address);
        itemWork = propertyListview2.add(R.string.property_profile_work).setEndInfoValueEditable(true);
        itemSignature = propertyListview2.add(R.string.property_profile_signature);
    }

    private void fillData() {
        ImageLoader.getInstance().loadImage(mAvartImg, mUserProfile.getHeadUrlSmall());

        itemNickname.footInfo(mUserProfile.getNickName());
        Gender gender = Gender.fromId(mUserProfile.getGender());
        // An id that Gender.fromId does not recognise yields null, and the row then shows the "not
        // selected" placeholder.
        itemGender.footInfo(gender == null ? "未选择" : gender.getName());
        itemBirthday.footInfo(mUserProfile.getBirthday());
        // The region row shows province, city and region joined by StringUtils.linkAddress;
        // updateAddress compares against this same joined form.
        itemAddress.footInfo(StringUtils.linkAddress(mUserProfile.getProvince(), mUserProfile.getCity(), mUserProfile.getRegion()));
        itemWork.footInfo(mUserProfile.getJob());
        itemSignature.footInfo(mUserProfile.getSignature());
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("个人资料");
        nav.addFromLeft(NavItems.back);
        nav.addFromRight(NavItems.save);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        // Only the save item is handled here; the back item added in initNavigation is not
        // matched.
        if (item.getId() == NavItems.save.getId()) {
            submitUserProfile();
        }
    }

    private void submitUserProfile() {
        // Job and nickname are always sent from the row text, even when unchanged. The head URL is
        // sent as null when no new avatar was uploaded. The signature is not set here, because
        // UserSignatureActivity saves it on its own.
        changedUserProfile.setJob(itemWork.getEndInfoValue());
        changedUserProfile.setNickName(itemNickname.getEndInfoValue());
        changedUserProfile.setHeadUrl(newAvartUrl);
        getDialogHelper().showProgressDialog();
        API.updateMember(getLoginUserId(), changedUserProfile).enqueue(new ResultCallback<BaseResult>() {
            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
                // The progress dialog shown just before enqueue is dismissed here.
                getDialogHelper().dismissProgressDialog();
            }

            @Override
            public void onResult(BaseResult baseResult, Object reqId) {
                if(baseResult == null || !baseResult.isSuccess()){
                    toastInvalideResult(getBaseActivity());
                }else{
                    toast("保存成功");
                    // The local profile is written only after the server confirms success, and
                    // before finish, so the updated values are in place by the time this screen
                    // closes.
                    saveLatestInfoToUserProfile();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
                toastInvalideResult(getBaseActivity());
            }
        });

    }

    /**
     * Copies the saved values into the local profile. Nickname, birthday, job and signature are
     * copied from row text every time, but gender and address only when they were picked in this
     * session. Address needs both province and city to be set, and then region is copied even if
     * it is null. Both head URL sizes receive the single URL returned by the upload.
     */
    private void saveLatestInfoToUserProfile(){
        if(newAvartUrl != null){
            mUserProfile.setHeadUrlNormal(newAvartUrl);
            mUserProfile.setHeadUrlSmall(newAvartUrl);
        }
        mUserProfile.setNickName(itemNickname.getEndInfoValue());
        if(changedUserProfile.getGender() != null){
            mUserProfile.setGender(changedUserProfile.getGender());
        }
        mUserProfile.setBirthday(itemBirthday.getEndInfoValue());
        if(changedUserProfile.getProvince() != null && changedUserProfile.getCity() != null){
            mUserProfile.setProvince(changedUserProfile.getProvince());
            mUserProfile.setCity(changedUserProfile.getCity());
            mUserProfile.setRegion(changedUserProfile.getRegion());
        }
        mUserProfile.setJob(itemWork.getEndInfoValue());
        mUserProfile.setSignature(itemSignature.getEndInfoValue());
    }

    private void refreshUserInfo() {
        getDialogHelper().showProgressDialog();
        UserSessionManager.getInstance(this).syncUserInfo(new UserSessionManager.SyncUserInfoCallback() {
            @Override
            public void onUserInfoSyncResult(boolean success, UserDetailInfo user) {
                getDialogHelper().dismissProgressDialog();
            }
        });
    }

    @Override
    public boolean onPropertyClick(PropertyItem item) {
        switch (item.getId()) {
            case R.string.property_profile_address:
                // Loads the address tree before the dialog receives it;
                // showAddressSelectWithDefault also searches this list to find the default
                // selection.
                checkAddressData();
                final AddressSelectDialog addressSelectDialog = new AddressSelectDialog(this);
                addressSelectDialog.setData(mAddressData);
                addressSelectDialog.setDialogListener(new AddressSelectDialog.DialogListener() {
                    @Override
                    public void onDialogDone(boolean isCancle, AddressSelectDialog dialog) {
                        if (!isCancle) {
                            updateAddress(dialog.getAddress());
                        }
                    }
                });
                showAddressSelectWithDefault(addressSelectDialog);
                break;
            case R.string.property_profile_avart:
                choisePhoto();
                break;
            case R.string.property_profile_birthday:
                // The dialog is shown first and then preset from the row text. If parsing fails,
                // this is only logged and the dialog keeps its own default date.
                DateSelectDialog dateSelectDialog = new DateSelectDialog(this);
                dateSelectDialog.show();
                String dateStr = itemBirthday.getEndInfoValue();
                if (dateStr != null) {
                    try {
                        Date date = StringUtils.parseBirthday(dateStr);
                        if (date != null) {
                            dateSelectDialog.setSelect(date);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dateSelectDialog.setDialogListener(new DateSelectDialog.DialogListener() {
                    @Override
                    public void onDialogDone(boolean isCancle, DateSelectDialog dialog) {
                        if (!isCancle) {
                            updateBirthday(dialog.getDate());
                        }
                    }
                });
                break;
			case R.string.property_profile_gender:
                final GenderSelectDialog genderSelectDialog = new GenderSelectDialog(this);
                genderSelectDialog.show();
				genderSelectDialog.setDialogListener(new GenderSelectDialog.DialogListener() {
					@Override
					public void onDialogDone(boolean isCancle, GenderSelectDialog dialog) {
                        if(!isCancle){
                            // The row shows the gender's name, while the change set stores its id,
                            // which is what fillData later maps back through Gender.fromId.
                            itemGender.footInfo(dialog.getGender().getName());
                            changedUserProfile.setGender(dialog.getGender().getId());
                        }
					}
				});
				break;
            case R.string.property_profile_signature:
                // Passes the current row text so the editor opens prefilled; the edited text comes
                // back through onActivityResult under req_code_signature.
                UserSignatureActivity.startForResult(this, itemSignature.getEndInfoValue(), req_code_signature);
                break;
        }
        return false;
    }

    /**
     * Picks the ids to preselect in the address dialog. For each level it prefers an id already
     * chosen in this session and otherwise matches the stored name against the loaded tree; a
     * level is cleared whenever its parent is null. For example, with no change this session, a
     * stored province and city both found in the tree, and a region name missing from that city,
     * the dialog gets the province and city ids and a null district. The loops do not stop at the
     * first match, so the last entry with an equal name wins.
     */
    private void showAddressSelectWithDefault(AddressSelectDialog dialog) {
        Integer pid = changedUserProfile.getProvinceId();
        AddressProvince province = null;
        List<AddressCity> addressCitys;
        List<AddressDistrict> addressDistrices;
        if (pid == null) {
            String currentProvince = mUserProfile.getProvince();
            if (currentProvince != null) {
                for (AddressProvince p : mAddressData) {
                    if (currentProvince.equals(p.getName())) {
                        pid = p.getId();
                        province = p;
                    }
                }
            }
        }
        Integer cid = changedUserProfile.getCityId();
        AddressCity city = null;
        if (pid == null) {
            cid = null;
        } else if (cid == null) {
            String currentCity = mUserProfile.getCity();
            // province is set only by the name search above, so when pid came from
            // changedUserProfile no city name lookup is done here.
            if (currentCity != null && province != null) {
                addressCitys = province.getCitys();
                for (AddressCity c : addressCitys) {
                    if (currentCity.equals(c.getName())) {
                        cid = c.getId();
                        city = c;
                    }
                }
            }
        }
        Integer did = changedUserProfile.getRegionId();
        if (cid == null) {
            did = null;
        } else if (did == null) {
            String currentDistrict = mUserProfile.getRegion();
            if (currentDistrict != null && city != null) {
                addressDistrices = city.getDistricts();
                for (AddressDistrict d : addressDistrices) {
                    if (currentDistrict.equals(d.getName())) {
                        did = d.getId();
                    }
                }
            }
        }

        dialog.show(pid, cid, did);
    }


    private void choisePhoto() {
        // Opens the gallery in multiple-select mode but capped at one image; the picked media
        // arrives through the subscriber's onEvent.
        RxGalleryFinal
                .with(this)
                .image()
                .multiple()
                .maxSize(1)
                .imageLoader(MYIGreensApplication.getRxGalleryImageLoaderType()) //设置图片加载器
                .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        onSelectedResult(imageMultipleResultEvent);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                })
                .openGallery();
    }

    /**
     * Uploads the first picked image as the new avatar. The list is copied before remove(0) so the
     * event's own list is left as it is. The image is compressed into a file with the same name in
     * the temp data directory, passing 500 for both size limits, and the original file is uploaded
     * if compression reports failure. The original path is passed to enqueue as the request tag,
     * so it returns as reqId and the avatar can be previewed from the local file instead of the
     * uploaded URL.
     */
    private void onSelectedResult(ImageMultipleResultEvent imageMultipleResultEvent) {
        if(imageMultipleResultEvent != null){
            List<MediaBean> result = imageMultipleResultEvent.getResult();
            if(result != null && !result.isEmpty()){
                List<MediaBean> resultCopy = new ArrayList<>(result);
                if(!resultCopy.isEmpty()){
                    MediaBean m = resultCopy.remove(0);
                    File file = new File(m.getOriginalPath());
                    if(file != null && file.exists()){
                        getDialogHelper().showProgressDialog();
                        File dir = new File(CommonParams.DIR_TEMP_DATA);
                        if(!dir.exists()) dir.mkdirs();
                        File temp = new File(dir.getAbsolutePath(), file.getName());
                        if(!temp.exists()){
                            temp.deleteOnExit();
                            try {
                                // A failure to create the file is only logged; the outcome of
                                // compress below decides whether temp is used.
                                temp.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String uploadFilePath = file.getAbsolutePath();
                        int maxSize = 500;
                        if(ImageUtils.compress(file, temp, maxSize, maxSize)){
                            uploadFilePath = temp.getAbsolutePath();
                        }
                        API.uploadImage(uploadFilePath, API.FileType.user_avarta).enqueue(file.getAbsolutePath(), new ResultCallback<FileUploadJsonResult>() {
                            @Override
                            protected void onRequestFinish(FileUploadJsonResult result, Object reqId) {
                                getDialogHelper().dismissProgressDialog();
                            }

                            @Override
                            public void onResult(FileUploadJsonResult fileUploadJsonResult, Object reqId) {
                                if(fileUploadJsonResult == null || !fileUploadJsonResult.isSuccess()){
                                    toastInvalideResult(getBaseActivity());
                                }else{
                                    String localImgPath = "file://" + reqId;
                                    newAvartUrl = fileUploadJsonResult.getImageUrl();
                                    ImageLoader.getInstance().loadImage(mAvartImg, localImgPath);
                                    // Only the upload happens here; the profile is not changed
                                    // until the save item is pressed.
                                    changedUserProfile.setHeadUrl(newAvartUrl);
                                }
                            }

                            @Override
                            public void onFailure(IOException e, Object reqId) {
                                toastInvalideResult(getBaseActivity());
                            }
                        });
                    }

                }
            }
        }
    }

    private void updateBirthday(Date date) {
        // A null date changes nothing. A non-null date is written only if its formatted text
        // differs from the row; if formatBirthday returns null, the condition is true and both the
        // row and the change set are given null.
        if(date != null){
            String birthday = StringUtils.formatBirthday(date);
            if(birthday == null || !birthday.equals(itemBirthday.getEndInfoValue())){
                itemBirthday.footInfo(birthday);
                changedUserProfile.setBirthday(birthday);
            }
        }
    }

    private void updateAddress(AddressSelectDialog.AddressData address) {
        if(address != null){
            // The joined name is compared with the row text, so choosing the same province, city
            // and district again leaves changedUserProfile untouched.
            String addresName = StringUtils.linkAddress(address.province, address.city, address.district);
            if(!addresName.equals(itemAddress.getEndInfoValue())){
                itemAddress.footInfo(addresName);
                changedUserProfile.setAddress(address.province, address.city, address.district);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the signature request is handled. UserSignatureActivity has already saved the text
        // on the server and in the local profile, so only the row is refreshed here.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case req_code_signature:
                    itemSignature.footInfo(data.getStringExtra(UserSignatureActivity.EXTRA_SIGNATURE_CONTENT));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Parses the bundled address asset on first use and parses again whenever the previous result
     * was null or empty.
     */
    private void checkAddressData() {
        if (mAddressData == null || mAddressData.isEmpty()) {
            String json = IOUtils.readerAssertToString(getBaseActivity(), "address_utf8.json");
            mAddressData = Json.parse(json, new TypeToken<List<AddressProvince>>() {
            }.getType());
        }
    }

    public static void start(Context context) {
        // Plain start with no request code.
        Intent intent = new Intent(context, UserProfileActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Only the avatar image is registered with this listener, in initView.
        switch (v.getId()){
            case R.id.img_avart:
                choisePhoto();
                break;
            default:
                break;
        }
    }
}
