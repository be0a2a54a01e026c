/*
 * Holds the route of one fund transfer as flat strings and turns it into an ordered list of
 * TrackerItem hops for display. fromJson copies each space-separated key that is present into the
 * matching field. toTransactionItems then emits one hop for the origin bank, up to three
 * intermediaries and the destination, skipping any hop whose bank code is empty, and formats each
 * hop's date. indexOfItem finds which hop in such a list matches currentBank. toTransactionItems
 * and indexOfItem read only the item passed in, not this instance.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field starts as the empty string. A key absent from the JSON therefore leaves "", and the
 * isEmpty checks in toTransactionItems skip that hop instead of failing.
 */
public class FundTransferDetails implements Serializable
{

	private String	ftNumber						= "";
	private String	eutrId							= "";
	private String	fromBank						= "";
	private String	fromBankName					= "";
	/**
	 * Each intermediary slot is a group of four: bank code, name, commission and date. Slots 2 and
	 * 3 repeat the group with a numeric suffix in both the field name and the JSON key.
	 */
	private String	intermediaryBank				= "";
	private String	intermediaryBankName			= "";
	private String	intermediaryBankCommission		= "";
	private String	intermediaryBankDate			= "";
	private String	intermediaryBank2				= "";
	private String	intermediaryBankName2			= "";
	private String	intermediaryBankCommission2		= "";
	private String	intermediaryBankDate2			= "";
	private String	intermediaryBank3				= "";
	private String	intermediaryBankName3			= "";
	private String	intermediaryBankCommission3		= "";
	private String	intermediaryBankDate3			= "";
	private String	destinationBank					= "";
	private String	destinationBankName				= "";
	private String	currentStatus					= "";
	private String	amount							= "";
	private String	currentCommission				= "";
	/**
	 * currentBank is the value indexOfItem matches against hop bank codes; currentCommission and
	 * currentBankDate feed the destination hop.
	 */
	private String	currentBank						= "";
	private String	currentBankName					= "";
	private String	currentBankDate					= "";
	private String	fromBankDate					= "";
	private String	currentCurrency					= "";

	/**
	 * Keys must match exactly, spaces and capitals included, and a missing key leaves the default.
	 * One try covers every read, so a JSONException stops at that key: the remaining fields keep
	 * their defaults and the partly filled object is still returned. Only JSONException is caught,
	 * so the caller must pass a non-null object.
	 */
	public static FundTransferDetails fromJson(JSONObject json)
	{
		FundTransferDetails item = new FundTransferDetails();

		try {
			if (json.has("FT Number")) item.setFtNumber(json.getString("FT Number"));
			if (json.has("EUTR Id")) item.setEutrId(json.getString("EUTR Id"));

			if (json.has("From Bank")) item.setFromBank(json.getString("From Bank"));
			if (json.has("From Bank Name")) item.setFromBankName(json.getString("From Bank Name"));

			if (json.has("Intermediary Bank")) item.setIntermediaryBank(json.getString("Intermediary Bank"));
			if (json.has("Intermediary Bank Name")) item.setIntermediaryBankName(json.getString("Intermediary Bank Name"));
			if (json.has("Intermediary Bank Commission")) item.setIntermediaryBankCommission(json.getString("Intermediary Bank Commission"));
			if (json.has("Intermediary Bank Date")) item.setIntermediaryBankDate(json.getString("Intermediary Bank Date"));

			if (json.has("Intermediary Bank 2")) item.setIntermediaryBank2(json.getString("Intermediary Bank 2"));
			if (json.has("Intermediary Bank Name 2")) item.setIntermediaryBankName2(json.getString("Intermediary Bank Name 2"));
			if (json.has("Intermediary Bank Commission 2"))
				item.setIntermediaryBankCommission2(json.getString("Intermediary Bank Commission 2"));
			if (json.has("Intermediary Bank Date 2")) item.setIntermediaryBankDate2(json.getString("Intermediary Bank Date 2"));

			if (json.has("Intermediary Bank 3")) item.setIntermediaryBank3(json.getString("Intermediary Bank 3"));
			if (json.has("Intermediary Bank Name 3")) item.setIntermediaryBankName3(json.getString("Intermediary Bank Name 3"));
			if (json.has("Intermediary Bank Commission 3"))
				item.setIntermediaryBankCommission3(json.getString("Intermediary Bank Commission 3"));
			if (json.has("Intermediary Bank Date 3")) item.setIntermediaryBankDate3(json.getString("Intermediary Bank Date 3"));

			if (json.has("Destination Bank")) item.setDestinationBank(json.getString("Destination Bank"));
			if (json.has("Destination Bank Name")) item.setDestinationBankName(json.getString("Destination Bank Name"));
			if (json.has("Current Status")) item.setCurrentStatus(json.getString("Current Status"));

			if (json.has("Amount")) item.setAmount(json.getString("Amount"));
			if (json.has("Current Commission")) item.setCurrentCommission(json.getString("Current Commission"));
			if (json.has("Current Bank")) item.setCurrentBank(json.getString("Current Bank"));
			if (json.has("Current Bank Name")) item.setCurrentBankName(json.getString("Current Bank Name"));
			if (json.has("Current Bank Date")) item.setCurrentBankDate(json.getString("Current Bank Date"));

			if (json.has("From Bank Date")) item.setFromBankDate(json.getString("From Bank Date"));
			if (json.has("Current Currency")) item.setCurrentCurrency(json.getString("Current Currency"));

		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return item;
	}

	public String getIntermediaryBankName3()
	{
		return intermediaryBankName3;
	}

	/**
	 * Builds hops in route order: origin, intermediaries 1 to 3, then destination. Example:
	 * fromBank "A", intermediaryBank "", intermediaryBank2 "B", intermediaryBank3 "" and
	 * destinationBank "C" yield three items: A, B and C. The origin hop always has an empty
	 * commission and uses the zone-less date format; every other hop uses formatDateTimeWithZone.
	 * The destination hop takes its commission and date from currentCommission and
	 * currentBankDate.
	 */
	public ArrayList<TrackerItem> toTransactionItems(FundTransferDetails item)
	{
		ArrayList<TrackerItem> list = new ArrayList<>();
		if (!item.getFromBank().isEmpty()) {
			TrackerItem r1 = new TrackerItem();
			r1.setBank(item.getFromBank());
			r1.setCommission("");
			r1.setDate(formatDateTime(item.getFromBankDate()));
			r1.setBankName(item.getFromBankName());
			list.add(r1);
		}

		if (!item.getIntermediaryBank().isEmpty()) {
			TrackerItem r2 = new TrackerItem();
			r2.setBank(item.getIntermediaryBank());
			r2.setCommission(item.getIntermediaryBankCommission());
			r2.setDate(formatDateTimeWithZone(item.getIntermediaryBankDate()));
			r2.setBankName(item.getIntermediaryBankName());
			list.add(r2);
		}

		if (!item.getIntermediaryBank2().isEmpty()) {
			TrackerItem r3 = new TrackerItem();
			r3.setBank(item.getIntermediaryBank2());
			r3.setCommission(item.getIntermediaryBankCommission2());
			r3.setDate(formatDateTimeWithZone(item.getIntermediaryBankDate2()));
			r3.setBankName(item.getIntermediaryBankName2());
			list.add(r3);
		}

		// Only this check trims first. A third intermediary made only of spaces is skipped, while
		// spaces in any other bank field still produce a hop.
		if (!item.getIntermediaryBank3().trim().isEmpty()) {
			TrackerItem r4 = new TrackerItem();
			r4.setBank(item.getIntermediaryBank3());
			r4.setCommission(item.getIntermediaryBankCommission3());
			r4.setDate(formatDateTimeWithZone(item.getIntermediaryBankDate3()));
			r4.setBankName(item.getIntermediaryBankName3());
			list.add(r4);
		}

		if (!item.getDestinationBank().isEmpty()) {
			TrackerItem r5 = new TrackerItem();
			r5.setBank(item.getDestinationBank());
			r5.setCommission(item.getCurrentCommission());
			r5.setDate(formatDateTimeWithZone(item.getCurrentBankDate()));
			r5.setBankName(item.getDestinationBankName());
			list.add(r5);
		}

		return list;
	}

	/**
	 * Parses yyMMddHHmm followed by an RFC 822 offset such as +0300. It reformats the result as
	 * day, short month name, four-digit year, then 12-hour time with an AM/PM marker. The instant
	 * is shown in the device's default time zone, so the clock time can differ from the input's.
	 */
	public String formatDateTimeWithZone(String date)
	{
		// New formatters are made per call, because SimpleDateFormat holds mutable state and must
		// not be used by several threads at once.
		SimpleDateFormat sourceSF = new SimpleDateFormat("yyMMddHHmmZ");
		SimpleDateFormat targetSF = new SimpleDateFormat("dd MMM, yyyy - h:mm aa");
		String newDateString;
		try {
			Date inputDate = sourceSF.parse(date);

			newDateString = targetSF.format(inputDate);

		}
		catch (ParseException e) {
			e.printStackTrace();
			// If parsing fails, the input is returned unchanged, so an empty or malformed date
			// reaches the list as it came and the trace is only printed.
			return date;
		}

		return newDateString;
	}

	/**
	 * Gives the same output as formatDateTimeWithZone, but the input carries no offset and is read
	 * in the default zone. The wall-clock time therefore comes out as given: hour field 14 and
	 * minute 30 print as 2:30 PM.
	 */
	public String formatDateTime(String date)
	{
		// The formatter is lenient by default, so an out-of-range field such as month 13 rolls
		// into the next year instead of raising ParseException. yy is read as a year within 80
		// years before and 20 after now.
		SimpleDateFormat sourceSF = new SimpleDateFormat("yyMMddHHmm");
		SimpleDateFormat targetSF = new SimpleDateFormat("dd MMM, yyyy - h:mm aa");
		String newDateString;
		try {
			Date inputDate = sourceSF.parse(date);

			newDateString = targetSF.format(inputDate);

		}
		catch (ParseException e) {
			e.printStackTrace();
			return date;
		}

		return newDateString;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public void setCurrentBank(String currentBank)
	{
		this.currentBank = currentBank;
	}

	public void setCurrentBankName(String currentBankName)
	{
		this.currentBankName = currentBankName;
	}

	public void setCurrentCommission(String currentCommission)
	{
		this.currentCommission = currentCommission;
	}

	public void setCurrentCurrency(String currentCurrency)
	{
		this.currentCurrency = currentCurrency;
	}

	public void setCurrentBankDate(String currentBankDate)
	{
		this.currentBankDate = currentBankDate;
	}

	public void setCurrentStatus(String currentStatus)
	{
		this.currentStatus = currentStatus;
	}

	public void setDestinationBank(String destinationBank)
	{
		this.destinationBank = destinationBank;
	}

	public void setDestinationBankName(String destinationBankName)
	{
		this.destinationBankName = destinationBankName;
	}

	public void setEutrId(String eutrId)
	{
		this.eutrId = eutrId;
	}

	public void setFtNumber(String ftNumber)
	{
		this.ftNumber = ftNumber;
	}

	public void setFromBank(String fromBank)
	{
		this.fromBank = fromBank;
	}

	public void setFromBankDate(String fromBankDate)
	{
		this.fromBankDate = fromBankDate;
	}

	public void setFromBankName(String fromBankName)
	{
		this.fromBankName = fromBankName;
	}

	public void setIntermediaryBank(String intermediaryBank)
	{
		this.intermediaryBank = intermediaryBank;
	}

	public void setIntermediaryBank2(String intermediaryBank2)
	{
		this.intermediaryBank2 = intermediaryBank2;
	}

	public void setIntermediaryBank3(String intermediaryBank3)
	{
		this.intermediaryBank3 = intermediaryBank3;
	}

	public void setIntermediaryBankCommission(String intermediaryBankCommission)
	{
		this.intermediaryBankCommission = intermediaryBankCommission;
	}

	public void setIntermediaryBankCommission2(String intermediaryBankCommission2)
	{
		this.intermediaryBankCommission2 = intermediaryBankCommission2;
	}

	public void setIntermediaryBankCommission3(String intermediaryBankCommission3)
	{
		this.intermediaryBankCommission3 = intermediaryBankCommission3;
	}

	public void setIntermediaryBankDate(String intermediaryBankDate)
	{
		this.intermediaryBankDate = intermediaryBankDate;
	}

	/**
	 * Returns the position of the first hop whose bank equals currentBank after trimming both
	 * sides, or null when none matches, so the caller must check for null before unboxing.
	 * Example: hop banks A, B and C with currentBank " B " give 1.
	 */
	public Integer indexOfItem(ArrayList<TrackerItem> list, FundTransferDetails item)
	{
		Integer index = null;
		for (int i = 0; i < list.size(); i++) {
			TrackerItem t = list.get(i);
			if (item.getCurrentBank().trim().equals(t.getBank().trim())) {
				index = Integer.valueOf(i);
				break;
			}
		}
		return index;
	}

	public void setIntermediaryBankDate2(String intermediaryBankDate2)
	{
		this.intermediaryBankDate2 = intermediaryBankDate2;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setIntermediaryBankDate3(String intermediaryBankDate3)
	{
		this.intermediaryBankDate3 = intermediaryBankDate3;
	}

	public String getCurrentBank()
	{
		return currentBank;
	}

	public void setIntermediaryBankName(String intermediaryBankName)
	{
		this.intermediaryBankName = intermediaryBankName;
	}

	public String getCurrentBankName()
	{
		return currentBankName;
	}

	public void setIntermediaryBankName2(String intermediaryBankName2)
	{
		this.intermediaryBankName2 = intermediaryBankName2;
	}

	public String getCurrentCommission()
	{
		return currentCommission;
	}

	public void setIntermediaryBankName3(String intermediaryBankName3)
	{
		this.intermediaryBankName3 = intermediaryBankName3;
	}

	public String getCurrentCurrency()
	{
		return currentCurrency;
	}

	public String getCurrentBankDate()
	{
		return currentBankDate;
	}

	public String getCurrentStatus()
	{
		return currentStatus;
	}

	public String getDestinationBank()
	{
		return destinationBank;
	}

	public String getDestinationBankName()
	{
		return destinationBankName;
	}

	public String getEutrId()
	{
		return eutrId;
	}

	public String getFtNumber()
	{
		return ftNumber;
	}

	public String getFromBank()
	{
		return fromBank;
	}

	public String getFromBankDate()
	{
		return fromBankDate;
	}

	public String getFromBankName()
	{
		return fromBankName;
	}

	public String getIntermediaryBank()
	{
		return intermediaryBank;
	}

	public String getIntermediaryBank2()
	{
		return intermediaryBank2;
	}

	public String getIntermediaryBank3()
	{
		return intermediaryBank3;
	}

	public String getIntermediaryBankCommission()
	{
		return intermediaryBankCommission;
	}

	public String getIntermediaryBankCommission2()
	{
		return intermediaryBankCommission2;
	}

	public String getIntermediaryBankCommission3()
	{
		return intermediaryBankCommission3;
	}

	public String getIntermediaryBankDate()
	{
		return intermediaryBankDate;
	}

	public String getIntermediaryBankDate2()
	{
		return intermediaryBankDate2;
	}

	public String getIntermediaryBankDate3()
	{
		return intermediaryBankDate3;
	}

	public String getIntermediaryBankName()
	{
		return intermediaryBankName;
	}

	public String getIntermediaryBankName2()
	{
		return intermediaryBankName2;
	}

}
