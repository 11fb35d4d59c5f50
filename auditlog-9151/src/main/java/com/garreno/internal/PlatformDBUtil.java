/*
 * Resolves a platform id to connection settings and opens a JDBC connection to that platform, with
 * a helper that starts an rsync copy over ssh. getParam opens a metadata database connection and
 * reads the platform's row. It picks an encrypted JSON parameter string by access flag, batch
 * service type and service id, then decrypts and parses it into a positional array. dbConnection
 * calls getParam and turns that array into a vendor-specific JDBC URL and credentials. Most
 * failures are logged and show up as a null return rather than an exception.
 */
package com.garreno.internal;

import com.garreno.internal.exception.NullValueFound;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformDBUtil {

    static MetaDBUtil mdu = new MetaDBUtil();
    static LogHandler jdbcHandler=new LogHandler();        
    static Logger logger=LoggerFactory.getLogger(PlatformDBUtil.class.getName());
    CommonFunction commfun=new CommonFunction();
    CommonLib commlib=new CommonLib();
    NullValueFound nve = new NullValueFound();
	
    /**
     * Returns null when the metadata connection, the query, the JSON parse or the db_type lookup
     * fails; otherwise the array layout depends on db_type as set in the branches below, so
     * callers read it by position.
     */
    public static String[] getParam(int task_id, int attempt_id , int step_no, int p_id, int service_id)
    {
        String[] platform=null;
        Connection umdh = null;
        try{
            logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Looking for Metadata connection,,0,0,0");
            // If this throws, umdh stays null and the createStatement call below raises a
            // NullPointerException; the SQLException handler catches it and the method returns
            // null.
            umdh=MetaDBUtil.getMetaDBConnection(task_id,  attempt_id,  step_no);
            System.out.println(umdh);
        }
        catch(Exception e)
        {
            logger.error(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Unable to get Metadata connection,"+e.getMessage()+",0,1000,1");
        }
        logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Looking for Metadata connection,,1,0,0");
        int data_tech_type = 0; int Batch_data_access_type = 0; 
        int data_access_flg = 0;
        String dda_service_conn_params=null;
        String ftp_service_conn_params=null;
        int meta_access_flag=0;
        String dda_acceptance_conn_params=null;
        String ftp_acceptance_conn_params=null;
        int batch_data_service_type = 0;
        // The left outer joins keep the platform row even when the joined tables have no match,
        // leaving those columns null, which getInt reads as 0.
        String query = "SELECT bdi_attrib_1802,bdi_attrib_247,bdi_attrib_248,bdi_attrib_246,bdi_attrib_224,bdi_attrib_806\n" +
        "FROM bdi_tbl_1019 a left outer join bdi_tbl_1020 b on a.bdi_attrib_170 = b.bdi_attrib_170 \n" +
        "left outer join bdi_tbl_1420 c on b.bdi_attrib_805 = c.bdi_attrib_1803 WHERE bdi_attrib_223 = "+Integer.toString(p_id);
        String platform_param=null;
        Statement stmt = null;
        ResultSet rs = null ;
        try
        {
            logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Retriving Platform Type and Connection Parameter for platform id : "+Integer.toString(p_id)+",,0,0,0");
            stmt = umdh.createStatement();
            rs=stmt.executeQuery(query);
            System.out.println(rs);
            // Each row overwrites the variables, so with several rows the last one wins; with none
            // they keep 0 and null, which leads to the else branch below and a null parameter
            // string.
            while(rs.next())
            {
                data_tech_type=rs.getInt("bdi_attrib_1802");
                batch_data_service_type=rs.getInt("bdi_attrib_247");
                ftp_service_conn_params= rs.getString("bdi_attrib_248")!=null?rs.getString("bdi_attrib_248"):null;
                data_access_flg=rs.getInt("bdi_attrib_246");
                dda_service_conn_params=rs.getString("bdi_attrib_224");
                meta_access_flag = rs.getInt("bdi_attrib_806");   
            }
            System.out.println("Encryption = "+dda_service_conn_params);
            logger.info("Encryption = "+dda_service_conn_params);
            System.out.println("Encryption = "+dda_service_conn_params);
            logger.info("Encryption = "+dda_service_conn_params);
            // Worked case: flag 1, tech type 3, batch type 1 and service 5110 first picks the ftp
            // string in the switch, then the service check below replaces it with the dda string.
            if(data_access_flg == 1 && data_tech_type < 10)
            {
                switch(batch_data_service_type)
                {
                case 1: 
                    platform_param=ftp_service_conn_params; 
                    break;
                // With batch type 2, any service id other than 5110, 7001 and 5100 leaves
                // platform_param null here.
                case 2:
                    if(service_id == 5110 || service_id == 7001)
                    {  
                        platform_param=dda_service_conn_params;
                    }
                    else if(service_id == 5100)
                    {
                        platform_param=dda_service_conn_params;
                    }           
                    break;
                case 3:
                    platform_param=dda_service_conn_params;
                    break;
                default:
                    platform_param=dda_service_conn_params;
                    break;
                }
                // This check runs after the switch and overrides its choice for these service ids;
                // 5260 takes ftp_acceptance_conn_params, which nothing in this method assigns, so
                // it is null.
                if(service_id == 5110|| service_id == 7001)
                {
                    platform_param = dda_service_conn_params;
                }
                else if(service_id == 5100)
                {
                    platform_param = dda_service_conn_params;
                }               
                else if(service_id == 5260 )
                {
                    platform_param=ftp_acceptance_conn_params;
                }
            }
            else
            {
                platform_param=ftp_service_conn_params;
            }

            System.out.println("platform_param "+platform_param);       
            JSONParser jparser = new JSONParser();
            // The chosen string must decrypt to a JSON object whose db_type member decides which
            // fields are copied and in what order.
            Object obj = jparser.parse(Decrypt.getDeciphered(platform_param));
            JSONObject jsonObj = (JSONObject) obj;
            String platform_type = (String) jsonObj.get("db_type");
            // A missing db_type makes platform_type null, so this equals call throws a
            // NullPointerException that the handler below turns into a null return.
            if(platform_type.equals("AWS"))
            {
                // AWS layout: type, access key, secret key, region, bucket, directory.
                platform = new String[6];
                platform[0] = platform_type; 
                platform[1] = (String) jsonObj.get("access_key"); 
                platform[2] = (String) jsonObj.get("secret_key");
                platform[3] = (String) jsonObj.get("region");
                platform[4] = (String) jsonObj.get("bucket");
                platform[5] = (String) jsonObj.get("directory");
            }
            else if(platform_type.equals("SFTP"))
            {
                platform = new String[6];
                platform[0] = platform_type; 
                platform[1] = (String) jsonObj.get("host"); 
                // toString accepts a port stored as a JSON number or string. If port is absent,
                // the NullPointerException is caught after the array is already assigned. The
                // method then returns it with only slots 0 and 1 filled.
                platform[2] = jsonObj.get("port").toString();
                platform[3] = (String) jsonObj.get("login");
                platform[4] = (String) jsonObj.get("pwd");
                platform[5] = (String) jsonObj.get("directory");
            }
            else if(platform_type.equalsIgnoreCase("ORACLE"))
            {
            
                platform = new String[7];
                platform[0] = platform_type; 
                platform[1] = (String) jsonObj.get("host"); 
                platform[2] = jsonObj.get("port").toString();
                platform[3] = (String) jsonObj.get("login");
                platform[4] = (String) jsonObj.get("pwd");
                platform[5] = (String) jsonObj.get("dbname");
                platform[6] = (String) jsonObj.get("sid");
            
            }
            else
            {
                // Any other type, including mysql, teradata, db2 and both sqlserver variants, gets
                // host, port, login, pwd and dbname in slots one to five.
                platform = new String[6];
                platform[0] = platform_type; 
                platform[1] = (String) jsonObj.get("host"); 
                platform[2] = jsonObj.get("port").toString();
                platform[3] = (String) jsonObj.get("login");
                platform[4] = (String) jsonObj.get("pwd");
                platform[5] = (String) jsonObj.get("dbname");
            
            }
            
            rs.close();
            stmt.close();
            umdh.close();

        }
        catch (SQLException | NullPointerException e) 
        {
            logger.error(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Unable to get Platfrom Parameters for platform id : "+Integer.toString(p_id)+","+e.getMessage()+",0,1003,1");
        }
        catch (ParseException e) 
        {
            logger.error(e.getLocalizedMessage());
        }
        finally 
        {
            // These closes repeat the ones in the try block so resources are also released on the
            // exception paths; closing an already closed JDBC Statement or ResultSet has no
            // effect.
            if(stmt!=null)
            {
                try
                {
                    stmt.close();
                } 
                catch(SQLException e) 
                {
                    logger.info(e.getLocalizedMessage());
                }
            }
            if(rs!=null)
            {
                try
                {
                    rs.close();
                } 
                catch (SQLException e) 
                {
                    logger.info(e.getLocalizedMessage());
                }
            }
            DBConnectionFactory.closeConnection(umdh);
        }
        logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Retriving Platform Type and Connection Parameter for platform id : "+Integer.toString(p_id)+",,1,0,0");
        return platform;
    }
    /**
     * Returns null when getParam returns null, when the type matches no branch (AWS and SFTP
     * included), or when the driver fails to load or the connection fails; the caller owns any
     * returned connection.
     */
    public static Connection dbConnection(int task_id, int attempt_id , int step_no, int p_id, int service_id){
        Connection conn=null;String url = null,user = null,pwd = null;
        System.out.println(p_id+" pid");
        String[] platform = getParam(task_id,attempt_id,step_no,p_id,service_id);
        if(platform == null)
            return null;
        for(String p: platform)
        {
            System.out.println(p);
        }
        logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",creating the Connection object for platform id : "+Integer.toString(p_id)+",,0,0,0");
        if(platform[0].toLowerCase().equals("mysql")){
            url = "jdbc:mysql://"+platform[1]+":"+platform[2]+"/"+platform[5]+"?zeroDateTimeBehavior=convertToNull";
            user = platform[3];
            pwd = platform[4];
            try {
                System.out.println(url+":"+user);
                // Class.forName loads the driver class so it registers with DriverManager before
                // getConnection looks it up by URL.
                Class.forName("com.mysql.jdbc.Driver").newInstance();
                conn=DriverManager.getConnection(url,user,pwd);
            } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
                logger.error(e.getLocalizedMessage());
            }
            
        }
        else if(platform[0].toLowerCase().equals("oracle")){
            
            // Uses slot 6, the sid, which only getParam's Oracle branch fills; host h, port 1521,
            // sid s gives jdbc:oracle:thin:@h:1521:s.
            url = "jdbc:oracle:thin:@"+platform[1]+":"+platform[2]+":"+platform[6];
            user = platform[3];
            pwd = platform[4];
            System.out.println(url+":"+user);
            try{
                System.out.println(System.getProperty("user.dir"));
                Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
                conn =  DriverManager.getConnection(url,user,pwd);
            } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
                logger.error(e.getLocalizedMessage());
                System.out.println(System.getProperty("user.dir"));
                System.out.println("AWEsome Error"+e);
            } 
            
        }
        else if (platform[0].toLowerCase().equals("teradata"))
        {
            // Teradata URLs carry no port, so slot 2 is ignored; tmode=ANSI and charset=UTF8 set
            // the session mode and character set.
            url = "jdbc:teradata://"+platform[1]+"/database="+platform[5]+",tmode=ANSI,charset=UTF8";
            user = platform[3];
            pwd = platform[4];
            System.out.println(url);
            try{
                Class.forName("com.teradata.jdbc.TeraDriver").newInstance();
                conn = DriverManager.getConnection(url,user,pwd);
            } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
                logger.error(e.getLocalizedMessage());
            }
        }
        else if (platform[0].toLowerCase().equals("db2"))
        {
            url="jdbc:db2://"+platform[1]+":"+platform[2]+"/"+platform[5];
            user = platform[3];
            pwd = platform[4];
            try
            {
                Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();
                conn = DriverManager.getConnection(url,user,pwd);
            } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
                logger.error(e.getLocalizedMessage());
            }
        
        }
        else if (platform[0].toLowerCase().equals("sqlserver"))
        {
            // The "sqlserver" type uses the com.microsoft.jdbc driver class and its
            // slash-separated URL form.
            url="jdbc:microsoft:sqlserver://"+platform[1]+":"+platform[2]+"/databaseName="+platform[5];
            user = platform[3];
            pwd = platform[4];
            try{
                Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
                conn = DriverManager.getConnection(url,user,pwd);
            } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
                logger.error(e.getLocalizedMessage());
            }
            
        }
        else if(platform[0].toLowerCase().equals("mssql"))
        {
            // The "mssql" type uses the com.microsoft.sqlserver.jdbc driver, whose URL puts
            // DatabaseName after a semicolon.
            url = "jdbc:sqlserver://"+platform[1]+":"+platform[2]+";DatabaseName="+platform[5];
            user = platform[3];
            pwd = platform[4];
            try{
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
                conn = DriverManager.getConnection(url,user,pwd);
            } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException e) {
                logger.error(e.getLocalizedMessage());
            }
        }
        else
       {
           conn= null;
       }
        logger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Creating the Connection object for platform id : "+Integer.toString(p_id)+",,1,0,0");
        return conn;
    }
    /**
     * Only connection is used; the id arguments are ignored, and a null connection throws a
     * NullPointerException because only SQLException is caught.
     */
    public static void closeConnection(int task_id, int attempt_id , int step_no, int p_id, Connection connection)
    {
        try
        {
            connection.close();
        } 
        catch (SQLException e) 
        {
            logger.error(e.getLocalizedMessage());
        }
    }
    /**
     * Starts rsync and returns without waiting, so success here means only that the process
     * launched; the transfer result is never checked.
     */
    public static void Rsync(Logger jdbcLogger, Logger fileLogger, int task_id, int attempt_id , int step_no, String srcfilepath, String username, String host, String destfilepath)
    {
        jdbcLogger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Rsync Starting,,0,0,0");
        // The argument array bypasses any local shell. --protect-args stops the remote side from
        // splitting the destination path, and -- ends option parsing so a path starting with a
        // dash is not read as an option. StrictHostKeyChecking=yes makes ssh refuse hosts whose
        // keys are not already known.
        String[] cmd=new String[]{"rsync","-avz","--progress","--protect-args","-e","ssh -o StrictHostKeyChecking=yes","--",
                srcfilepath.trim(),username+"@"+host+":"+destfilepath.trim()};
        try{
        	System.out.println("Actual Command "+Arrays.toString(cmd));
        	ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        	// Only standard output goes to rsync.log in the working directory, overwritten on each
        	// run; standard error stays on a pipe this method never reads.
        	processBuilder.redirectOutput(new File("rsync.log"));
            Process process = processBuilder.start();
            // The pid is only printed; -1 means it could not be read.
            int pid = getPid(process);
            System.out.println(pid);
        	jdbcLogger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Rsync Starting,,1,0,0");
        }
        catch(Exception e){
        	jdbcLogger.info(Integer.toString(task_id)+","+Integer.toString(attempt_id)+","+Integer.toString(step_no)+",Rsync Failed,,1,0,0");
            fileLogger.error("Rsync failed");
            }
    } 
    // Reads the private "pid" field of the platform Process implementation; -1 if unavailable
    public static int getPid(Process process) {
		  try {
		    Class<?> cProcessImpl = process.getClass();
		    Field fPid = cProcessImpl.getDeclaredField("pid");
		    if (!fPid.isAccessible()) {
		      fPid.setAccessible(true);
		    }
		    return fPid.getInt(process);
		  }
		  catch (Exception e) {
		    return -1;
		  }
		}
}
