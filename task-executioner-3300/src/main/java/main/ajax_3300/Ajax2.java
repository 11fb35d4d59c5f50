/*
 * Runs an endless task-executor loop that polls a database job queue, starts each task on its own
 * worker thread, and throttles starts using per-service limits and a maximum slot count. Each job
 * arrives as a "taskno~command~service~cluster" string. Its worker runs ExecuteJars2 in the
 * Workers group under the name Thread_<taskno>. killThread uses that name to interrupt tasks
 * flagged for deletion, kills their OS process by pid, and marks them deleted. getLink opens a
 * MySQL JDBC connection from config/metadatabase.properties, or returns null on any failure.
 */
package main.ajax_3300;

import com.garreno.internal.CommonFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class Ajax2 {
    /**
     * Receives error messages with full stack traces, plus delete and kill notices.
     */
    protected static Logger fileLogger = LoggerFactory.getLogger("timeBased");
    /**
     * Receives comma-separated status lines in the form "1,0,0,<message>,,0,0,0".
     */
    protected static Logger jdbcLogger = LoggerFactory.getLogger("Ajax2");
    /**
     * Every worker that main starts joins this group, so tg.activeCount estimates the number of
     * running tasks.
     */
    static ThreadGroup tg = new ThreadGroup("Workers");

    /**
     * Loads username, password and url from the properties file, registers the MySQL driver by
     * reflection, then connects. Any exception, such as a missing file, a missing driver or a
     * refused login, is printed and logged, and null is returned, so callers must check the
     * result.
     */
    public static Connection getLink() {
        Properties properties = new Properties();
        File file = new File("config/metadatabase.properties");
        FileInputStream fileInput = null;
        Connection link = null;
        try {
            fileInput = new FileInputStream(file);
            properties.load(fileInput);
            String username = properties.getProperty("username");
            String password = properties.getProperty("password");
            String url = properties.getProperty("url");
            fileInput.close();
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            link = DriverManager.getConnection(url, username, password);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            fileLogger.error(e.getMessage() + "\n" + stackTrace.toString());
        }

        return link;
    }


    public static void main(String args[]) throws InterruptedException, SQLException, ParseException, JSONException, IOException {
        CommonFunction commfunc = new CommonFunction();
        // The resulting name is put in the MDC under logFileName before the first log call, so
        // this thread's log events carry it.
        String logfile_name = commfunc.getLogFile(3300, 3300, 3300, 3300);
        MDC.put("logFileName", logfile_name);

        int no_of_active_slot = 0;
        // The upper bound on active threads, checked after each start.
        int no_of_max_slot = DBUtils.getMaxInstances();
        int token = 0;
        String cmd_param = null;
        // The number of queue-head attempts in one pass of the for loop. Because token stays 0,
        // the passes repeat without end.
        int no_of_free_slot = 5;

        LinkedList<String> joblist = DBUtils.getJoblistJavaCommand();

        fileLogger.info("filelogger");
        jdbcLogger.info("1,0,0,Initiating Task Executioner,,0,0,0");

        // Any exception in a pass is logged by the catch below, followed by a 15 s pause and a
        // fresh pass.
        while (true) {
            try {
                while (token == 0)
                {
                    for (int i=0; i<no_of_free_slot; i++ ) {
                        joblist = DBUtils.getJoblistJavaCommand();
                        // Polls every 10 seconds until at least one task is queued, killing the
                        // tasks queued for deletion meanwhile.
                        while (joblist.size() == 0) {
                            Thread.sleep(10000);
                            killThread();
                            joblist = DBUtils.getJoblistJavaCommand();
                        }
                        System.out.println("joblist size " + joblist.size());
                        cmd_param = joblist.getFirst();
                        System.out.println("cmd_param " + cmd_param);
                        // The split gives four fields. For example, "17~run.jar~2300~c1" yields
                        // taskno 17, command run.jar, service 2300 and cluster c1. A job with
                        // fewer than four fields throws ArrayIndexOutOfBoundsException, which the
                        // outer catch handles.
                        String taskno = cmd_param.split("~")[0];
                        String command = cmd_param.split("~")[1];
                        String service = cmd_param.split("~")[2];
                        String cluster = cmd_param.split("~")[3];
                        jdbcLogger.info("1,0,0,Task Executioner attempting to run task no : " + taskno + ",,0,0,0");
                        // killThread looks workers up by this exact name, so both places must keep
                        // the form Thread_<taskno>.
                        String threadname = "Thread_" + taskno;
                        System.out.println(taskno + command + service + cluster + threadname);
                        // services listed here are started without the limit checks
                        String unlimitedServices = "2336,5300,5366,1735,1729,1730,2300,2310,2315,2320,2350,2636,2736,2836,3839,3840,3841,3837,9300,38371,38372,2636,2736,2836,17352,17353";
                        // Whole ids are matched: "230" is not listed, though it is part of "2300".
                        if(! Service_Configuration.isListed(unlimitedServices, service)) {
                            // The config is a space-separated string read in the order: concurrent
                            // limit, daily limit, today's count, running count. A missing field or
                            // a non-numeric value throws, and the outer catch handles it.
                            String service_config = Service_Configuration.getServiceConfigDetails(service);
                            String service_conf[] = service_config.split(" ");

                            String concur_servc = service_conf[0];
                            String daily_limit = service_conf[1];
                            String no_dx_service = service_conf[2];
                            String no_dx_service_in4 = service_conf[3];

                            System.out.println("no_dx_service  " + no_dx_service);
                            System.out.println("concur_servc  " + concur_servc);
                            System.out.println("daily_limit  " + daily_limit);
                            System.out.println("no_dx_service_in4  " + no_dx_service_in4);

                            System.out.println(Integer.valueOf(no_dx_service)<=Integer.valueOf(daily_limit));
                            System.out.println(Integer.valueOf(no_dx_service_in4)<Integer.valueOf(concur_servc));


                            // The day's count must be at or below the daily limit; for example,
                            // daily_limit 10 with no_dx_service 10 still passes. The running count
                            // must be below the concurrent limit, as this task would run beside
                            // them. Otherwise the task stays at the head of the list and nothing
                            // starts.
                            boolean withinDailyLimit = (Integer.valueOf(no_dx_service)<=Integer.valueOf(daily_limit));
                            boolean belowConcurrentLimit = (Integer.valueOf(no_dx_service_in4)<Integer.valueOf(concur_servc));

                            if (withinDailyLimit && belowConcurrentLimit) {
                                // The worker joins group tg under threadname, which is the form
                                // killThread matches.
                                Thread worker = new Thread(tg, new ExecuteJars2(taskno, command, service, cluster, threadname), threadname);
                                worker.start();
                                System.out.println("thread started");
                                // This counts every non-daemon, non-main thread in the JVM, not
                                // only the workers.
                                no_of_active_slot = getRunningThreadCount();
                                System.out.println("no_of_active_slot " + no_of_active_slot);
                                System.out.println("joblist " + joblist);
                                // Only the local copy loses the entry. The list is fetched again
                                // further on.
                                joblist.removeFirst();
                                System.out.println("post removal joblist " + joblist + " " + joblist.size());
                                Thread.sleep(15000);
                                // The break leaves the for loop, and the while loop then restarts
                                // it with a fresh fetch.
                                if (joblist.size() == 0)
                                    break;
                            }
                            // This only reads thread attributes and changes no count or state.
                            getRunningThread();
                            // Waits while the count is at or above the maximum. The first count
                            // covers every non-daemon thread not named main; later ones use
                            // tg.activeCount, an estimate for the Workers group alone.
                            while (no_of_max_slot <= no_of_active_slot) {
                                Thread.sleep(15000);
                                getRunningThread();
                                Thread.sleep(15000);
                                no_of_active_slot = tg.activeCount();
                            }
                            // The wait uses getJoblist, but the next for iteration replaces this
                            // list with getJoblistJavaCommand.
                            joblist = DBUtils.getJoblist();
                            while (joblist.size() == 0) {
                                Thread.sleep(15000);
                                joblist = DBUtils.getJoblist();
                            }
                        }
                        else {
                            // Listed services start at once, with no config lookup. They still
                            // wait on the maximum slot count unless the queue has just emptied.
                            Thread worker = new Thread(tg, new ExecuteJars2(taskno, command, service, cluster, threadname), threadname);
                            worker.start();
                            System.out.println("thread started");
                            no_of_active_slot = getRunningThreadCount();
                            System.out.println("no_of_active_slot " + no_of_active_slot);
                            System.out.println("joblist " + joblist);
                            joblist.removeFirst();
                            System.out.println("post removal joblist " + joblist + " " + joblist.size());
                            Thread.sleep(15000);
                            // In this branch the break comes before the slot wait, unlike in the
                            // limited branch.
                            if (joblist.size() == 0)
                                break;
                            getRunningThread();
                            while (no_of_max_slot <= no_of_active_slot) {
                                Thread.sleep(15000);
                                getRunningThread();
                                Thread.sleep(15000);
                                no_of_active_slot = tg.activeCount();
                            }
                            joblist = DBUtils.getJoblist();
                            while (joblist.size() == 0) {
                                Thread.sleep(15000);
                                joblist = DBUtils.getJoblist();
                            }
                        }
                    }

                }

            } catch (Exception e) {
                StringWriter stackTrace = new StringWriter();
                e.printStackTrace(new PrintWriter(stackTrace));
                fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
                Thread.sleep(15000);
            }
        }
    }

    /**
     * Counts threads across all groups via getAllStackTraces, skipping daemons and any thread
     * named main, ignoring case. For example, main plus 3 workers plus 1 non-daemon library thread
     * gives 4.
     */
    public static int getRunningThreadCount() {
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        int count = 0;
        for (Thread t : threads) {
            // The round trip through a string gives the same result as testing t.isDaemon()
            // directly.
            String type = t.isDaemon() ? "Daemon" : "Normal";
            if (!type.equalsIgnoreCase("Daemon")) {
                if (!t.getName().equalsIgnoreCase("main")) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Gathers each live thread's name, group, id, state and priority, then filters to non-daemon,
     * non-main threads. It returns nothing and stores nothing.
     */
    public static void getRunningThread() {
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (Thread t : threads) {
            String name = t.getName();
            ThreadGroup tgroup = t.getThreadGroup();
            long id = t.getId();
            Thread.State st = t.getState();
            int priority = t.getPriority();
            String type = t.isDaemon() ? "Daemon" : "Normal";
            if (!type.equalsIgnoreCase("Daemon")) {
                if (!t.getName().equalsIgnoreCase("main")) {
                }
            }
        }
    }

    /**
     * Each row from getTaskToDelete("local") is "taskid,pid". Only a NullPointerException is
     * caught per row, so other exceptions end the scan and reach main's catch.
     */
    public static void killThread() throws SQLException, ParseException, JSONException, IOException, InterruptedException {
        List<String> tasktodel = DBUtils.getTaskToDelete("local");
        if (tasktodel.size() != 0) {
            for (int i = 0; i < tasktodel.size(); i++) {
                try {
                    String task_id = tasktodel.get(i).split(",")[0];
                    fileLogger.info("Task id to delete " + task_id);
                    String t_name = "Thread_" + task_id;
                    String pidd = tasktodel.get(i).split(",")[1];
                    fileLogger.info("Process id to delete " + pidd);
                    Set<Thread> threads = Thread.getAllStackTraces().keySet();
                    for (Thread t : threads) {
                        // This reassigns the same id that was parsed from the row, taken here from
                        // t_name.
                        task_id = t_name.split("_")[1];
                        // This is logged once for every live thread scanned, not only for the
                        // matching one.
                        jdbcLogger.info("1,0,0,Task Executioner killing task no : " + t_name.split("_")[1] + ",,0,0,0");
                        if (t.getName().equalsIgnoreCase(t_name)) {
                            t.interrupt();
                            // Runtime.exec splits the command on whitespace, so the double space
                            // is harmless. The command relies on a Unix kill.
                            String cmd = "kill  -9 " + pidd;
                            fileLogger.info("Command Kill " + cmd);
                            Process process = Runtime.getRuntime().exec(cmd);
                            // Waits 5 s, then blocks until the kill process exits.
                            Thread.sleep(5000);
                            process.waitFor();
                            // The row is marked deleted only when a live thread with the matching
                            // name is found. Otherwise it is left as is.
                            DBUtils.updateDeletedTask(task_id);

                        }

                    }
                } catch (java.lang.NullPointerException e) {
                    StringWriter stackTrace = new StringWriter();
                    e.printStackTrace(new PrintWriter(stackTrace));
                    fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
                }
            }
        }

    }


}
