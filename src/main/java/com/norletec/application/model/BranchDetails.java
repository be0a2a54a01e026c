/*
 * Carries one branch's contact, address, location, opening-hours and descriptive values as
 * independent strings, each with its own getter and setter. Nothing is validated, trimmed, parsed
 * or derived: a setter stores exactly the reference it gets and the matching getter returns it. No
 * serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes it, and objects serialized under the old shape then fail to
 * deserialize.
 */
package com.norletec.application.model;

/**
 * Plain holder of branch fields, all strings and all null until their setter runs. Serializable,
 * so a branch can go into a Bundle through putSerializable.
 */
public class BranchDetails implements java.io.Serializable
{

	/**
	 * Fields are package-private, so other classes in this package can read or assign them
	 * directly without going through the accessors.
	 */
	String	email;
	String	mobile;
	/**
	 * ext, mobile, phone, alternatePhone and fax are unrelated strings; none is derived from
	 * another or kept in step with it.
	 */
	String	ext;
	String	contact;
	String	alternatePhone;
	String	fax;
	String	notes;
	String	branchType;
	String	area;
	String	province;
	String	district;
	/**
	 * weekdayHours, weekendHours, saturdayHours, sundayHours and hours are stored separately.
	 * Setting weekendHours does not fill saturdayHours or sundayHours, nor the reverse, so a
	 * reader must choose which one to show.
	 */
	String	weekdayHours;
	String	weekendHours;
	String	country;
	String	saturdayHours;
	String	sundayHours;
	String	region;
	String	street;
	/**
	 * Coordinates are kept as text with no range or number check. A caller that needs a number
	 * must parse latitude and longitude itself and handle an empty, null or malformed value.
	 */
	String	latitude;
	String	phone;
	String	longitude;
	String	timezone;
	/**
	 * address is a single stored string; it is not built from street, city, zip, province or
	 * country.
	 */
	String	address;
	String	zip;
	String	landmark;
	String	city;
	/**
	 * mapUrl, photoUrl, imageUrl and website hold text only; nothing here checks that they form
	 * valid URLs or loads them.
	 */
	String	mapUrl;
	String	branchName;
	/**
	 * Reached through setFullName and getFullName, whose capitalisation differs from this field's
	 * name.
	 */
	String	fullname;
	String	website;
	String	code;
	String	photoUrl;
	String	imageUrl;
	String	title;
	String	description;
	String	directions;
	String	department;
	String	serviceType;
	String	status;
	String	hours;
	/**
	 * priority and rating are strings, so any ordering must convert them first; compared as text,
	 * "10" sorts before "9".
	 */
	String	priority;
	String	language;
	String	rating;

	public String getAddress()
	{
		return address;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}

	public String getFax()
	{
		return fax;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	/**
	 * Returns null until setPhone runs, so a caller that calls a method on the result needs the
	 * setter to have run first.
	 */
	public String getPhone()
	{
		return phone;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getHours()
	{
		return hours;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCity()
	{
		return city;
	}

	public void setContact(String contact)
	{
		this.contact = contact;
	}

	public String getZip()
	{
		return zip;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setWebsite(String website)
	{
		this.website = website;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * branchName, fullname and title are three separate values; setting one leaves the others as
	 * they were.
	 */
	public String getBranchName()
	{
		return branchName;
	}

	public String getDistrict()
	{
		return district;
	}

	public String getRegion()
	{
		return region;
	}

	public String getEmail()
	{
		return email;
	}

	public String getCode()
	{
		return code;
	}

	public String getContact()
	{
		return contact;
	}

	public String getMobile()
	{
		return mobile;
	}

	public String getWebsite()
	{
		return website;
	}

	public String getTitle()
	{
		return title;
	}

	public void setExt(String ext)
	{
		this.ext = ext;
	}

	public void setAlternatePhone(String alternatePhone)
	{
		this.alternatePhone = alternatePhone;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public void setBranchType(String branchType)
	{
		this.branchType = branchType;
	}

	public void setArea(String area)
	{
		this.area = area;
	}

	public void setWeekdayHours(String weekdayHours)
	{
		this.weekdayHours = weekdayHours;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public void setLandmark(String landmark)
	{
		this.landmark = landmark;
	}

	public String getExt()
	{
		return ext;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getAlternatePhone()
	{
		return alternatePhone;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setDirections(String directions)
	{
		this.directions = directions;
	}

	public String getBranchType()
	{
		return branchType;
	}

	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
	}

	public String getArea()
	{
		return area;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getWeekdayHours()
	{
		return weekdayHours;
	}

	public void setSaturdayHours(String saturdayHours)
	{
		this.saturdayHours = saturdayHours;
	}

	public String getDescription()
	{
		return description;
	}

	public void setSundayHours(String sundayHours)
	{
		this.sundayHours = sundayHours;
	}

	public String getStreet()
	{
		return street;
	}

	public void setPhotoUrl(String photoUrl)
	{
		this.photoUrl = photoUrl;
	}

	public String getLandmark()
	{
		return landmark;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getProvince()
	{
		return province;
	}

	public void setMapUrl(String mapUrl)
	{
		this.mapUrl = mapUrl;
	}

	public String getCountry()
	{
		return country;
	}

	public void setFullName(String fullname)
	{
		this.fullname = fullname;
	}

	public String getDirections()
	{
		return directions;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public String getServiceType()
	{
		return serviceType;
	}

	public void setWeekendHours(String weekendHours)
	{
		this.weekendHours = weekendHours;
	}

	public String getStatus()
	{
		return status;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	public String getSaturdayHours()
	{
		return saturdayHours;
	}

	public void setPriority(String priority)
	{
		this.priority = priority;
	}

	public String getSundayHours()
	{
		return sundayHours;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getPhotoUrl()
	{
		return photoUrl;
	}

	public void setRating(String rating)
	{
		this.rating = rating;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getMapUrl()
	{
		return mapUrl;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}

	public String getFullName()
	{
		return fullname;
	}

	/**
	 * No format check is made: empty text, spaces or null are all stored as given.
	 */
	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getDepartment()
	{
		return department;
	}

	public void setHours(String hours)
	{
		this.hours = hours;
	}

	public String getWeekendHours()
	{
		return weekendHours;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getPriority()
	{
		return priority;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getRating()
	{
		return rating;
	}

	public void setBranchName(String branchName)
	{
		this.branchName = branchName;
	}

}
