package main.auditlog_9151;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds one approver's contact details, the request ids assigned to them and the email schedule
 * worked out by scheduleDate.
 */
public class Approver 
{  
    // Attributes of approver
    String approverName;
    String approverTitle;
    String approverEmail;
    List<Integer> requestIds;
    List<Integer> requestIdsFor45;
    
    // Email status info associated with approver
    boolean isReceiveEmail;
    String revEmailDate;
    String apprEmailDate;    
    Date preRevEmailDate; 
    
    
    /**
     * Both id lists start empty and the approver starts as not having received an email;
     * preRevEmailDate stays null, which is how scheduleDate tells a first send.
     */
    public Approver(
            String approverName, 
            String approverTitle,
            String approverEmail) 
    { 
        // Assign basic approver info to attributes
        this.approverName = approverName;
        this.approverTitle = approverTitle;
        this.approverEmail = approverEmail;
         
        // Initialize Ids of requests assigned to this approver
        this.requestIds = new ArrayList<Integer>();
        
        this.requestIdsFor45 = new ArrayList<Integer>();

        
        // Initialize email status info associated with this approver
        this.isReceiveEmail = false;        
        this.revEmailDate = null;
        this.apprEmailDate = null; 
        
    }
    
       
    /**
     * Returns the live list, so callers that add ids change this approver's state; the email body
     * checks whether it is empty.
     */
    public List<Integer> getRequestIds() { return this.requestIds; }
    
    public String getApproverName() { return this.approverName; }
    
    public String getApproverTitle() { return this.approverTitle; }
    
    public String getApproverEmail() { return this.approverEmail; }
    
    public boolean isReceiveEmail() { return this.isReceiveEmail; }
    public void setReceiveEmail(boolean isReceiveEmail) { this.isReceiveEmail = isReceiveEmail; }

    
    public String getRevEmailDate() { return this.revEmailDate; }
    private void setRevEmailDate(String revEmailDate) { this.revEmailDate = revEmailDate; }                
    
    public String getApprEmailDate() { return this.apprEmailDate; }    
    private void setApprEmailDate(String apprEmailDate) { this.apprEmailDate = apprEmailDate; }
    
    public Date getPreRevEmailDate() { return this.preRevEmailDate; }
    public void setPreRevEmailDate(Date preRevEmailDate) { this.preRevEmailDate = preRevEmailDate; }

    /**
     * Fills revEmailDate and apprEmailDate as "yyyy-MM-dd HH:mm:ss" strings in the default time
     * zone. With no previous revision date, both come from now, e.g. 2024-03-01 09:00:00 and
     * 2024-03-08 09:00:00.
     */
    public void scheduleDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");        
        Calendar cal = Calendar.getInstance();        
        
        // If it is the first time that a Revision email is going to be sent to the approver, use current date to schedule
        if (this.getPreRevEmailDate() == null) {        
            // Set revision email date = current date
            cal.setTimeInMillis(System.currentTimeMillis());        
            this.setRevEmailDate(dateFormat.format(cal.getTime()));
            
            // Add 7 days to current date and set it to approval email date
            cal.add(Calendar.DATE, 7);        
            this.setApprEmailDate(dateFormat.format(cal.getTime()));
        }
        // If resending revision email to the approver, use previous email date to schedule
        else {
            // Set approval email date = previous revision email date plus 7 days
            cal.setTime(this.getPreRevEmailDate());    
            cal.add(Calendar.DATE, 7);        
            this.setApprEmailDate(dateFormat.format(cal.getTime()));
        }        
    }

	public List<Integer> getRequestIdsFor45() {
		return this.requestIdsFor45;
	}
}
