/*
 * Collects only the profile fields the user edited before updateMember is requested; every field
 * is boxed or a String, so null can mean unchanged. Region fields come in id and name pairs and
 * are set together through setAddress, which has no separate setters.
 */
package com.calraria.myigreens.model.user;

import com.calraria.myigreens.model.address.AddressCity;
import com.calraria.myigreens.model.address.AddressDistrict;
import com.calraria.myigreens.model.address.AddressProvince;

/**
 * The profile fields the user changed, sent by updateMember. A null field is left untouched and
 * not sent.
 */
public class UserProfile {

	private String headUrl;
	private String nickName;
	private String signature;
	private String birthday;
	private String job;
	private Integer gender;
	private Integer pushStatus;
	private Integer provinceId;
	/**
	 * The name is kept beside provinceId so the two are always set together.
	 */
	private String province;
	private Integer cityId;
	private String city;
	private Integer regionId;
	private String region;

	public UserProfile() {
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public Integer getGender() {
		return gender;
	}

	/**
	 * Takes a primitive, so once called the field can't be reset to null through this setter.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * 0/1
	 */
	public Integer getPushStatus() {
		return pushStatus;
	}

	/**
	 * As with setGender, once set pushStatus stays non-null.
	 */
	public void setPushStatus(int pushStatus) {
		this.pushStatus = pushStatus;
	}

	public Integer getProvinceId() {
		return provinceId;
	}

	public String getProvince() {
		return province;
	}

	public Integer getCityId() {
		return cityId;
	}

	public String getCity() {
		return city;
	}

	public Integer getRegionId() {
		return regionId;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * Sets id and name of each level; a null level clears both.
	 */
	public void setAddress(AddressProvince p, AddressCity c, AddressDistrict d) {
		// Each level is handled on its own, e.g. setAddress(p, c, null) sets province and city and
		// leaves both region fields null, so the region is not sent.
		provinceId = p == null ? null : p.getId();
		province = p == null ? null : p.getName();
		cityId = c == null ? null : c.getId();
		city = c == null ? null : c.getName();
		regionId = d == null ? null : d.getId();
		region = d == null ? null : d.getName();
	}

}
