/*
 * Builds a status string for one service code. The code is mapped to a category name and a
 * comma-separated list of related codes. That list drives two counts of distinct bdi_attrib_564
 * values in bdi_tbl_34. The category name selects one row of bdi_tbl_422. One connection from
 * Ajax2.getLink and one Statement serve all three queries in sequence, and both are closed in
 * finally. Failures are logged rather than thrown, so the caller always gets a string.
 */
package main.ajax_3300;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Service_Configuration {
    
    /**
     * The result joins four values with spaces, in this order: concur_servc, daily_limit, today's
     * count and the status-4 count. For example, "5360" maps to "Lineage" with list "5360", and
     * could yield "2 40 7 1".
     */
    public static String getServiceConfigDetails(String service){
        System.out.println("getServiceConfigDetails " + service);
     Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            // Values not reached because a query failed or returned no row stay at these defaults.
            // A null default shows as the text "null" in the result, and an empty string leaves
            // just the separating space.
            String concur_servc = null;
            String daily_limit = null;
            String category_nm = "";
            String no_dx_service = "";
            String no_dx_service_in4="";
            try {

                con = Ajax2.getLink();
                stmt = con.createStatement();

                String no_dx_servc = null;
                String fieldValues = "";
                
                // The blocks run top to bottom, and a later match overwrites an earlier one. For
                // instance, "9151" first gets its own single-code list, then the publish list
                // below replaces it with 6000,6001,9151.
                String dataExchangeServices = "3400,3450,5050,5053,5054,5055,5095,5100,5110,5101,5150,5190,5191,5192,5195,5196,5197,5259,5260,5261,5901,6500";
                // Whole codes are matched, and a later matching block overrides an earlier one.
                if (isListed(dataExchangeServices, service)) {
                    category_nm = "Data Exchange";
                    fieldValues = dataExchangeServices;
                }

                if (service.equals("1100")) {
                    System.out.println("inside 1100");
                    category_nm = "Platform-Meta Sync";
                    fieldValues = "1100";
                }
                if (service.equals("5360")) {
                    category_nm = "Lineage";
                    fieldValues = "5360";
                }
                String eventServices = "3830,3838";
                if (isListed(eventServices, service)) {
                    category_nm = "Events";
                    fieldValues = eventServices;

                }
                String transformationServices = "7000,7001,7002,7003,7004,7005,9150,9160,9995,9996,9998,9999,1000";
                if (isListed(transformationServices, service)) {
                    category_nm = "Data Transformation";
                    fieldValues = transformationServices;

                }
                if (service.equals("9151")) {
                    category_nm = "Data Publish";
                    fieldValues = "9151";

                }
                String governanceServices = "8100,9100,9200,9300";
                if (isListed(governanceServices, service)) {
                    category_nm = "Governance";
                    fieldValues = governanceServices;
                }
                String publishServices = "6000,6001,9151";
                if (isListed(publishServices, service)) {
                    category_nm = "Data Publish";
                    fieldValues = publishServices;
                }

                System.out.println(fieldValues);

                System.out.println("select count(distinct bdi_attrib_564) as cnt from bdi_tbl_34 where bdi_attrib_511 in (" + fieldValues + ") and date(bdi_attrib_567) = curdate()");

                // curdate() is evaluated by the database, so "today" follows the database server's
                // date, not the JVM's.
                no_dx_servc = "select count(distinct bdi_attrib_564) as cnt from bdi_tbl_34 where bdi_attrib_511 in (" + fieldValues + ") and date(bdi_attrib_567) = curdate();";

                // rs is reassigned without an explicit close. Under JDBC, running another query on
                // the same Statement closes its current ResultSet.
                rs = stmt.executeQuery(no_dx_servc);
                // A count query returns one row, so rs.next() is normally true here.
                if (rs.next()) {
                    no_dx_service = rs.getString("cnt");

                }
                // The category's tasks running now (status 4); unlike the first count, this one
                // has no date filter.
                no_dx_servc = "select count(distinct bdi_attrib_564) as cnt from bdi_tbl_34 where bdi_attrib_569 = 4 and bdi_attrib_511 in (" + fieldValues + ")";
                rs = stmt.executeQuery(no_dx_servc);
                if (rs.next()) {
                    no_dx_service_in4 = rs.getString("cnt");

                }
                String query = null;

                query = "select bdi_attrib_2202 as concur_servc,\n"
                        + "bdi_attrib_2203 as daily_limit from bdi_tbl_422 where bdi_attrib_2201 = '" + category_nm + "'";

                rs = stmt.executeQuery(query);
                // Only the first row is read if several rows share the category name.
                if (rs.next()) {
                    concur_servc = rs.getString("concur_servc");
                    daily_limit = rs.getString("daily_limit");
                }
            } catch (Exception e) {
            	// Any exception skips the remaining queries. Values already read are kept and the
            	// rest stay at their defaults, so a partial string is still returned.
            	System.out.println(e.getMessage());
               
                StringWriter stackTrace = new StringWriter();
				 e.printStackTrace(new PrintWriter(stackTrace));
				Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
                

            } finally {
                try {

                    // Only the last ResultSet is still open here; the earlier ones were closed
                    // when the Statement ran again.
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (con != null) {
                        con.close();
                    }

                } catch (SQLException e) {
                	StringWriter stackTrace = new StringWriter();
					 e.printStackTrace(new PrintWriter(stackTrace));
					Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
                    
                }
            }

            return concur_servc + " " + daily_limit + " " + no_dx_service+ " " + no_dx_service_in4;
        }

    /** Whether the comma-separated ids hold this whole id, not just a part of one. */
    static boolean isListed(String ids, String id) {
        // Commas are added at both ends so only whole entries match. With ids "7000,1000", the id
        // "1000" finds ",1000," and is listed, while "100" would need ",100,", which is absent.
        return ("," + ids + ",").contains("," + id + ",");
    }
    
}
