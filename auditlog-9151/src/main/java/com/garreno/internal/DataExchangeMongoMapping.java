/*
 * Maps a numeric status code to a label. It then has MongoUtils.updateMongo $set currentStatus to
 * that label on documents whose tableId matches in the named collection, and returns that call's
 * result. Codes with no case, such as 8 or 13, still run the update with a null label. A null
 * status, or any failure in the update, is printed and gives null.
 */
package com.garreno.internal;

import org.json.simple.JSONObject;

public class DataExchangeMongoMapping {

	public static String updateStatus(String collectionName, Integer currentStatus, Integer tableId) {

		System.out.println("collectionName \t:" + collectionName);
		System.out.println("currentStatus \t:" + currentStatus);
		System.out.println("tableId \t:" + tableId);

		String toBeUpdatedResult = null;
		JSONObject criteria = new JSONObject();
		JSONObject updateData = new JSONObject();
		JSONObject toBeUpdated = new JSONObject();

		try {

			// Switching on the Integer unboxes it, so a null currentStatus throws
			// NullPointerException, which the catch below turns into a null return.
			switch (currentStatus) {
			case 0:
				toBeUpdatedResult = "Draft";
				break;
			case 1:
				toBeUpdatedResult = "Active";
				break;
			case 2:
				toBeUpdatedResult = "Archived";
				break;
			case 3:
				toBeUpdatedResult = "Purged";
				break;
			case 4:
				toBeUpdatedResult = "Inactive";
				break;
			case 5:
				toBeUpdatedResult = "Completed";
				break;
			case 6:
				toBeUpdatedResult = "Deactivated";
				break;
			case 7:
				toBeUpdatedResult = "Re-Org Validation";
				break;
			case 9:
				toBeUpdatedResult = "Declined";
				break;
			case 10:
				toBeUpdatedResult = "Source Not Available";
				break;
			case 11:
				toBeUpdatedResult = "Governance Check";
				break;
			case 12:
				toBeUpdatedResult = "Pending Approval";
				break;
			case 99:
				toBeUpdatedResult = "Submitted";
				break;
			default:
				toBeUpdatedResult = null;
				break;
			}

			toBeUpdated.put("currentStatus", toBeUpdatedResult);
			updateData.put("$set", toBeUpdated);  // field to be updated
			criteria.put("tableId", tableId);     // specify criteria
			String outputPayload = MongoUtils.updateMongo(updateData, criteria, collectionName);

			return outputPayload;
		} catch (Exception e) {
			System.out.println("Exception Occured While Updating DataExchangeMongoMapping " + e.getMessage());
		}

		return null;
	}
}
