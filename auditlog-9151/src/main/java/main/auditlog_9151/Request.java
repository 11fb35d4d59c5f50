/*
 * Holds one approval request row in one of two shapes. The three-argument constructor holds
 * approver details, and the five-argument one holds the request id, status, dates and comment.
 * Fields the chosen constructor does not set keep Java defaults of 0 or null. userId can be
 * changed later through setUserId, and no constructor or setter here assigns approvalType.
 */
package main.auditlog_9151;

import java.util.Date;

public class Request 
{
	
  int userId;
  String approverName;
  String approverTitle;
  String approverEmail;
  int approvalType;
  int govRqstId;
  String approvalStatus;
  Date approvalDt; 
  String approverComment;
  Date approvalReqSentDt;
  
  /**
   * The arguments come title first, then name, then email.
   */
  public Request(String approverTitle, String approverName, String approverEmail) 
  {
	  this.userId = userId;
	  this.approverName = approverName;
	  this.approverTitle = approverTitle;
	  this.approverEmail = approverEmail;
  }
  
  
  public Request(int govRqstId, String approvalStatus, Date approvalDt, String approverComment, Date approvalReqSentDt) 
  {
	  this.govRqstId = govRqstId;
    this.approvalStatus = approvalStatus;
    this.approvalDt = approvalDt;
    this.approverComment = approverComment;
    this.approvalReqSentDt = approvalReqSentDt;
  }
  
  public String getApproverName() { return this.approverName; }
  public String getApproverTitle() { return this.approverTitle; }
  public String getApproverEmail() { return this.approverEmail; }
  
  public int getUserId() { return this.userId;  }
  public void setUserId(int userId) { this.userId = userId; }
  
  public Date getApprovalReqSentDt() { return this.approvalReqSentDt; }

public int getApprovalType()
{
	return this.approvalType;
	
}
public int getGovRqstId()
{
	return this.govRqstId;
}
  
}
