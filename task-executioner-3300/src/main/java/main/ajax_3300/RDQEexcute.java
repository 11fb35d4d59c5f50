/*
 * Returns a two-element array for one task: a flag "0" or "1", then the queue name read from the
 * database. One joined query gives the task's JSON parameters, its queue column and a computed
 * delim indicator. The file_name value is taken from that JSON, and the flag comes from delim and
 * the size of that file on disk. The sizes in every unit are only printed; only megabytes affects
 * the flag.
 */
package main.ajax_3300;

import com.garreno.internal.DbUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RDQEexcute {
             
      public static String[] fileSizeCheck(int task_id) {
    	 List<Map<String,Object>> result=DbUtil.getQueryResult(Ajax2.jdbcLogger,Ajax2.fileLogger,task_id, 3300, 3300, "Fetching JSON Params", "select A.bdi_attrib_562,B.bdi_attrib_516,case when D.bdi_attrib_882 = 'ctra' then 1 when D.bdi_attrib_882 = 'ctrb' then 1 when D.bdi_attrib_882 = 'ctrc' then 1 else 0  end as delim from bdi_tbl_34 A left outer join bdi_tbl_32 B on A.bdi_attrib_511=B.bdi_attrib_511 \n" + 
    	 		"left outer join bdi_tbl_1071 C on A.bdi_attrib_564 = C.bdi_attrib_1100 left outer join bdi_tbl_1043 D on D.bdi_attrib_8000 = C.bdi_attrib_8000  where bdi_attrib_560 = " + task_id,null);
		   	
		                      String filename = null;
		                      String hadoop_queue = "";
		
                 
                 // result.get(0) needs the query to return at least one row, and reads only that
                 // row.
                 String inputs=result.get(0).get("bdi_attrib_562").toString();
                 hadoop_queue=result.get(0).get("bdi_attrib_516").toString();
                 // delim is 1 only for the three values listed in the CASE, and 0 otherwise. That
                 // includes a NULL from a left join that found no D row. The Number cast accepts
                 // whatever integer type the driver returns.
                 int delim = ((Number)result.get(0).get("delim")).intValue();
                 
                 JSONObject obj = null;
					try {
					
						obj = new JSONObject(inputs);
						// If the JSON cannot be parsed or has no usable file_name, the error is
						// logged and filename stays null.
						filename = obj.getString("file_name");
					} catch (JSONException e) {
						StringWriter stackTrace = new StringWriter();
						 e.printStackTrace(new PrintWriter(stackTrace));
						Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
					} 
			File file = new File(filename);
			if (file.exists()) {
				// Storing the length as a double keeps the quotients fractional; each unit is the
				// previous one divided by 1024.
				double bytes = file.length();
				double kilobytes = (bytes / 1024);
				double megabytes = (kilobytes / 1024);
				double gigabytes = (megabytes / 1024);
				double terabytes = (gigabytes / 1024);
				double petabytes = (terabytes / 1024);
				double exabytes = (petabytes / 1024);
				double zettabytes = (exabytes / 1024);
				double yottabytes = (zettabytes / 1024);
				System.out.println("bytes : " + bytes);
				System.out.println("kilobytes : " + kilobytes);
				System.out.println("megabytes : " + megabytes);
				System.out.println("gigabytes : " + gigabytes);
				System.out.println("terabytes : " + terabytes);
				System.out.println("petabytes : " + petabytes);
				System.out.println("exabytes : " + exabytes);
				System.out.println("zettabytes : " + zettabytes);
				System.out.println("yottabytes : " + yottabytes);
				
				
				// delimited files always go to 1; others only above 10 MB
				if(delim==0) {
					// Math.round lets files up to just under 10.5 MB count as 10. For example,
					// 11,000,000 bytes is about 10.49 MB, which rounds to 10 and gives "0".
					// 11,534,336 bytes is exactly 11 MB and gives "1".
					if (Math.round(megabytes) <= 10) {
						return new String[] {Integer.toString(0),hadoop_queue};
					} else {
						return new String[] {Integer.toString(1),hadoop_queue};
					}
				}else {
					return new String[] {Integer.toString(1),hadoop_queue};
				}
				
				
			} else {
				// A missing file gets flag "1", the same as a delimited or large file.
				System.out.println("File does not exists!");
				return new String[] {Integer.toString(1),hadoop_queue};

			}
         }
     }
