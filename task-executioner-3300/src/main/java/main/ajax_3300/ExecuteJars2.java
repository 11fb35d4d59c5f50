/*
 * Runs one scheduled task as an external process, described by a pipe-delimited "jar|task|attempt"
 * string. A thread calls run, which uses the cluster value to pick one of two paths:
 * executeLocalCommand maps the jar name to a bash command line, and remoteCluster wraps the same
 * values in a 9000.jar call. Each path marks the task through DBUtils.updateTask before launching
 * and stores the child's pid from getPid through DBUtils.updatePid after launching. Values taken
 * from the command string or the database are passed through shellQuote before being spliced into
 * the bash -c string, and bash redirects output into a per-task log file. executeRemoteUtil is a
 * separate entry point that chooses between a 9999.jar wrapper and the local path.
 */
package main.ajax_3300;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.json.JSONObject;

public class ExecuteJars2 implements Runnable {

	/**
	 * The raw "jar|task|attempt" string, kept whole and split again by each execution method.
	 */
	private final String command;
	/**
	 * Only printed by run; it takes no part in choosing how the task runs.
	 */
	private final String service;
	/**
	 * Decides local versus remote execution in run through equals calls, so a null value throws at
	 * the first comparison and ends in run's outer catch, which only prints the message.
	 */
	private final String cluster;
	
	public ExecuteJars2(String taskno, String command,String service,String cluster, String threadname) {
		this.command = command;
		this.service = service;
		this.cluster=cluster;
	}

	/**
	 * Function to get process id for the process that is called
	 */
	public static int getPid(Process process) {

		try {

			Class<?> cProcessImpl = process.getClass();
			// Reads the private int field named pid from the concrete Process class by reflection.
			// Any failure, such as a class without that field or a refused setAccessible, lands in
			// the catch and yields -1, which callers pass unchanged to DBUtils.updatePid.
			Field fPid = cProcessImpl.getDeclaredField("pid");
			if (!fPid.isAccessible()) {
				fPid.setAccessible(true);
			}
			return fPid.getInt(process);

		} catch (Exception e) {

			return -1;
		}
	}

	/**
	 * Quotes a value as a single word for bash.
	 */
	private static String shellQuote(String value) {
		// Wraps the value in single quotes and turns each embedded quote into close-quote, a
		// double-quoted single quote, then reopen-quote, so bash rejoins the pieces as one literal
		// word with no expansion; for example it's becomes 'it'"'"'s'.
		return "'" + value.replace("'", "'\"'\"'") + "'";
	}

	
	@Override
	public void run(){
		System.out.println(cluster);
		System.out.println("service aa gaya" + service);
		// Task statistics are logged on every call, before the cluster check, whichever branch
		// then runs.
		DBUtils.logTaskStats(Ajax2.fileLogger);
		try {
			// Clusters "1", "2", "3" and the text "null" run on this host. Any other value is
			// handed to remoteCluster.
			if (cluster.equals("1") || cluster.equals("2") || cluster.equals("3")||cluster.equals(null)||cluster.equals("null")){
				System.out.println("inside cluster " + cluster);
				executeLocalCommand(command);
			}
			else {
				System.out.println("Remote execution " + cluster);
				// An IOException from launching the remote wrapper is logged here with its stack
				// trace. Any other exception from remoteCluster, such as a command with fewer than
				// three pipe fields, falls through to the outer catch, which only prints its
				// message.
				try {
					System.out.println("Remote Cluster " + command);
					remoteCluster(command);
				} catch (IOException e) {
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
				}				
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	
	}

	public void executeLocalCommand(String command) {
		System.out.println("command " + command);
		// The command must hold at least three pipe-separated fields. With fewer, split throws
		// ArrayIndexOutOfBoundsException before the try below, so the error reaches run's outer
		// catch rather than this method's logger. Example: 2020.jar|77|1 gives jar 2020.jar, task
		// 77 and attempt 1.
		String jar = command.split("\\|")[0];
		String task = command.split("\\|")[1];
		String curr_attempt_no = command.split("\\|")[2];
		String cp = null;
		String qc = null;
		String dbname = null;
		String port = null;
		String host = null;
		String login = null;
		String pwd = null;
		String prog_type = null;
		String file = null;
		String inp = null;
		String inpparam = null;
		String output = null;
		String arguments = null;
		
		// Shared by the cases that read task inputs from the database; each such case closes all
		// three in its own finally block.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs=null;
		try {
			System.out.println(jar+task+curr_attempt_no);
			DBUtils.updateTask(task);
			System.out.println("Jar Name" + jar);
			String query = null;
			// Looks up the stored JSON inputs for this task; only the 2300.jar case and the
			// 2100/2150/2120/2020 group execute it.
			query = "select bdi_attrib_562 from bdi_tbl_34"
					+ " where bdi_attrib_560 = ?";
			/**
			 * The log file name is the jar name without its extension,
			 * example: 
			 * 	2020.jar logs to log/2020_<task>.log
			 */
			String log_file_name = jar.split("\\.")[0];
			String jarArg = shellQuote(jar);
			String taskArg = shellQuote(task);
			// The attempt number is trimmed before quoting, so trailing whitespace or a newline in
			// the command string does not become part of the argument.
			String attemptArg = shellQuote(curr_attempt_no.trim());
			String logPath = shellQuote("log/" + log_file_name + "_" + task + ".log");
			Process process = null;
			String cmd[] = null;
			System.out.println(jar);
			// Matches the exact jar string, so names are case-sensitive, and any unlisted name
			// falls to default. Apart from the 2100/2150/2120/2020 group, no case waits for its
			// process, so the method returns as soon as the pid is stored.
			switch (jar) {
			case "5000.jar":
				
				// Passes ERROR and the fixed word Stats after the task and attempt, and sends
				// stdout and stderr both to the task log.
				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR" 
				+" Stats > " + logPath + " 2>&1"};

				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "2300.jar":
				String inputs = null;

				try {
					
					// If the connection or query fails, the error is logged and inputs stays null,
					// so the JSON step below decides whether anything launches.
					con = Ajax2.getLink();
					stmt = con.prepareStatement(query);
					stmt.setString(1, task);
					rs = stmt.executeQuery();
					if (rs.next()) {
						inputs = rs.getString(1);
					}
				} catch (Exception e) {
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
				} finally {
					// Closing can itself throw SQLException, which skips the launch and ends in
					// the method's outer catch.
					if (rs != null) rs.close();
					if (stmt != null) stmt.close();
					if (con != null) con.close();
				}

				System.out.println("inputs = " + inputs);
				// getString throws JSONException when key bdi_attrib_2247 is absent, and that
				// exception, like a parse failure, ends in the outer catch, so no command runs and
				// no pid is stored.
				JSONObject networkInputs = new JSONObject(inputs);
				String network_type = networkInputs.getString("bdi_attrib_2247");
				System.out.println("network type = " + network_type);
				
				// The network type is quoted as its own word and placed after ERROR, in the
				// position where the 5000.jar case puts Stats.
				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR" 
						+"  " + shellQuote(network_type) + " > " + logPath + " 2>&1"			
						};
				
				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "2310.jar":

				// Same call with nothing after ERROR; the extra spaces before the redirect do not
				// change the word list bash builds.
				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR"
						+" " +  " > " + logPath + " 2>&1" };
				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "2320.jar":

				
				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR"
						+" " + 
						
							" > " + logPath + " 2>&1" };
				

				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "2440.jar":

				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR"
						+" "+"idpp.AssignEvent > " + logPath + " 2>&1" };

				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "2500.jar":

				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR"
						+" "+
							"> " + logPath + " 2>&1" };

				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "2350.jar":

				
				
				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR"
				+" "+
							"Product > " + logPath + " 2>&1" };

				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "2650.jar":

				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " " + attemptArg + " ERROR"
                                                        +" "+
							"com.bdiplus.preparation.BDIPlusDataMain > " + logPath + " 2>&1" };

				System.out.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "2100.jar":
			case "2150.jar":
			case "2120.jar":
			case "2020.jar":
				// These four jars share one path: read the table id from the stored inputs,
				// launch, record the pid, then block until the process ends.
				String inputs1 = null;

				try {
					
					con = Ajax2.getLink();
					stmt = con.prepareStatement(query);
					stmt.setString(1, task);
					rs = stmt.executeQuery();
					if (rs.next()) {
						inputs1 = rs.getString(1);
					}
				} catch (Exception e) {
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
				} finally {
					if (rs != null) rs.close();
					if (stmt != null) stmt.close();
					if (con != null) con.close();
				}

				System.out.println("inputs = " + inputs1);
				JSONObject tableInputs = new JSONObject(inputs1);
				// bdi_attrib_1100 must be present in the stored JSON; otherwise getString throws
				// and the task is not launched.
				String bdidb_table_id = tableInputs.getString("bdi_attrib_1100");
				System.out.println("bdidb_table_id = " + bdidb_table_id);

				// The argument order differs from the other sparkcodes.sh calls: ERROR comes right
				// after the task, then the quoted table id, and the attempt number comes last.
				cmd = new String[] { "bash", "-c",
						"sh sparkcodes.sh " + jarArg + " " + taskArg + " ERROR "
								+ shellQuote(bdidb_table_id) + " "+ attemptArg+"  > "
								+ logPath + " 2>&1" };	

				System.out
						.println("Actual Command " + Arrays.toString(cmd));
				ProcessBuilder processBuilder = new ProcessBuilder(cmd);
				System.out.println("jordan jars using bash script");
					process = processBuilder.start();
				// Recorded before the wait below, so that killThread can find the process.
				DBUtils.updatePid(task, getPid(process));

				/* start a seperate thread to read log of all input stream */
				InputStreamReaderRunnable inputStreamReaderRunnable = new InputStreamReaderRunnable(
						process.getInputStream(), "input",log_file_name+"_"+task+".log");
				// Each of the shell's two output streams is handed to an InputStreamReaderRunnable
				// on its own thread. Both threads start before waitFor, so the streams are
				// consumed while this thread blocks.
				Thread inputThread = new Thread(inputStreamReaderRunnable,
						"LogStreamReader input");
				inputThread.start();

				/* start a seperate thread to read log of all error stream */
				InputStreamReaderRunnable errorStreamReaderRunnable = new InputStreamReaderRunnable(
						process.getErrorStream(), "error", log_file_name+"_"+task+".log");
				Thread errorThread = new Thread(errorStreamReaderRunnable,
						"LogStreamReader error");
				errorThread.start();

				System.out.println("Waiting for finish...");
				int exitCode = 0;
				// waitFor blocks this runner thread until the process exits. If it is interrupted,
				// the error is logged and exitCode keeps its initial 0, which is what gets
				// printed.
				try {
					exitCode = process.waitFor();
				} catch (Exception e) {
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
				}
				System.out.println("Finished! Exit code:" + exitCode);

				break;

			case "5355.jar":
				// Runs the Python job data_read.py through spark-submit with three fixed
				// dependency jars, passing INFO rather than ERROR.
				cmd = new String[] { "bash", "-c",
						"spark-submit --jars hadoop-aws-2.7.1.2.4.0.0-169.jar,"
							   + "aws-java-sdk-1.7.4.jar,jets3t-0.9.0.jar "
								+ "data_read.py " + taskArg
								+ " " +attemptArg
								+ " "+"INFO > " + logPath + " 2>&1" };
				process = new ProcessBuilder(cmd).start();

				break;

			case "5335.jar":
				
				
				// Script cases like this one pass the task, the attempt and INFO. The interpreter
				// is named by a bare word, so which python runs depends on the PATH seen by bash.
				cmd = new String[] {"bash", "-c", "python 5335.py  "+ taskArg +" "
						+attemptArg +" "+ "INFO > " + logPath + " 2>&1"};
				System.out.println("5335 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "5340.jar":
				
				
				cmd = new String[] {"bash", "-c", "python 5340.py  "+ taskArg +" "
						+attemptArg +" "+ "INFO > " + logPath + " 2>&1"};
				System.out.println("5340 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "38371.jar":
				
				
				// Runs an executable by relative path, which resolves against the working
				// directory the JVM was started in, since no directory is set on the
				// ProcessBuilder.
				cmd = new String[] {"bash", "-c", "./38371  "+ taskArg +" "+attemptArg +" "+ "INFO > "
						+ logPath + " 2>&1"};
				System.out.println("38371 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "38372.jar":
				
				
				cmd = new String[] {"bash", "-c", "./38372 "+ taskArg +" "+attemptArg +" "+ "INFO > " +
						logPath + " 2>&1"};
				System.out.println("38372 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "2336.jar":
				
				
				cmd = new String[] {"bash", "-c", "python3 2336.py  "+ taskArg +" "
							+attemptArg +" "+ "INFO > " + logPath + " 2>&1"};
				System.out.println("2636 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "2736.jar":
				
				
				cmd = new String[] {"bash", "-c", "python 2736.py  "+ taskArg +" "+attemptArg +" "+ "INFO > "
						+ logPath + " 2>&1"};
				System.out.println("2736 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "2836.jar":
				
				
				cmd = new String[] {"bash", "-c", "python 2836.py  "+ taskArg +" "+attemptArg +" "+ "INFO > "
						+ logPath + " 2>&1"};
				System.out.println("2836 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "17352.jar":
				
				
					cmd = new String[] {"bash", "-c", "./17352 "+ taskArg +" "+attemptArg +" "+ "INFO > " 
					+ logPath + " 2>&1"};
				System.out.println("17352 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "17353.jar":
				
				
				cmd = new String[] {"bash", "-c", "./17353.py "+ taskArg +" "+attemptArg +" "+ "INFO > "
						+ logPath + " 2>&1"};
				System.out.println("17353 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "5190.jar":
				// The task must parse as an int here, or NumberFormatException ends in the outer
				// catch before any launch. When element 0 of the result is "1" and element 1 is
				// non-empty, element 1 names the yarn queue; in every other case spark-submit runs
				// without --queue.
				String[] flagsQueue = RDQEexcute.fileSizeCheck(Integer.parseInt(task));
				if (flagsQueue[0].equals("1")) {
					if (flagsQueue[1] != null && !flagsQueue[1].isEmpty()) { // run on the given yarn queue
						System.out.println("Starting 5190");
						cmd = new String[] {
								"bash",
								"-c",
								" spark-submit --master yarn --conf spark.hadoop.yarn.timeline-service.enabled=false"
										+ " --queue " + shellQuote(flagsQueue[1])
										+ " RawDataQuality.py " + taskArg + " "+attemptArg 
										+" "+  "INFO" +" > " + logPath + " 2>&1" };
						System.out.println("5190 jar = " + Arrays.toString(cmd));
						process = new ProcessBuilder(cmd).start();
						break;
					} else { // default yarn queue
						System.out.println("Starting 5190");
						cmd = new String[] {
								"bash",
								"-c",
								" spark-submit --master yarn --conf spark.hadoop.yarn.timeline-service.enabled=false"
										+ " RawDataQuality.py " + taskArg + " "+ attemptArg
										+" "+ "INFO"+ " > " + logPath + " 2>&1" };

						System.out.println("5190 jar = " + Arrays.toString(cmd));
						process = new ProcessBuilder(cmd).start();
						break;
					}
				} else { // default yarn queue
					System.out.println("Starting 5190");
					cmd = new String[] {
							"bash",
							"-c",
							" spark-submit --master yarn --conf spark.hadoop.yarn.timeline-service.enabled=false"
									+ " RawDataQuality.py " + taskArg + " " + attemptArg
									+" "+ "INFO" + " > " + logPath + " 2>&1" };
					System.out.println("5190 jar = " + Arrays.toString(cmd));
					process = new ProcessBuilder(cmd).start();
					// Each branch breaks on its own because the if-else has no break after it;
					// without these, control would fall into the 5259.jar case below.
					break;
				}

			
			case "5259.jar":
				
				
				cmd = new String[] {"bash", "-c", "python 5259/DataOutServicePrep.py  "+ taskArg +" "
						+attemptArg
						+" "+"INFO > " + logPath + " 2>&1"};
				System.out.println("5259 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			case "5260.jar":
				
				
				cmd = new String[] {"bash", "-c", "python 5260/DataOutServiceSFTP.py  "+ taskArg +" "+attemptArg +" "
						+ "INFO > " + logPath + " 2>&1"};
				System.out.println("5260 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;

			

			case "5360.jar":
				
				
				cmd = new String[] {"bash", "-c", "spark-submit 5360/5360.py  "+ taskArg +" "+attemptArg
						+ " "+ "INFO > " + logPath + " 2>&1"};
				System.out.println("5360 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "6000.jar":
				
				
				cmd = new String[] {"bash", "-c", "python BTR.py  "+ taskArg
							+" "+attemptArg +" "+"INFO > " + logPath + " 2>&1"};
				System.out.println("6000 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "6001.jar":
				
				
				cmd = new String[] {"bash", "-c", "python MQG.py  "+ taskArg +" "+attemptArg 
						+ " "+ "INFO > " + logPath + " 2>&1"};
				System.out.println("6001 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "6500.jar":
				
				
				cmd = new String[] {"bash", "-c", "python 6500/rti_main.py  "+ taskArg +" "+attemptArg +" "+"INFO > "
						+ logPath + " 2>&1"};
				System.out.println("6500 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "5196.jar":
				cmd =  new String[]{"bash", "-c", "python3.7 5196/5196.py  "+ taskArg 
				+" "+attemptArg +" "+"INFO > " + logPath + " 2>&1"};
				System.out.println("5196 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			
			case "5366.jar":
				
				
				cmd= new String[]{"bash", "-c", "python 5366/5366.py  "+ taskArg
								+" "+attemptArg
								+" "+"INFO > " + logPath + " 2>&1"};
				System.out.println("5366 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			//dq 2.0
		    case "5191.jar":
				
				
				cmd= new String[]{"bash", "-c", "python DQ_2.0/5191_5192_SCHEDULAR.py  "
								+ taskArg +" "+attemptArg
							   + " "+"INFO > " + logPath + " 2>&1"};
				System.out.println("5191-5192 jar = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
				
			case "3830.jar":
				
				// The script path is run directly, so the file must be executable and must name
				// its own interpreter.
				cmd= new String[]{"bash","-c","3830/3830.py " +" "+ taskArg +" "+attemptArg +" INFO > "+logPath+" 2>&1"};
				System.out.println("3830 = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "3837.jar":
				
				cmd= new String[]{"bash","-c", "3837/3837.py"+"  "+ taskArg +" "+attemptArg +" INFO > "+logPath+" 2>&1"};
				System.out.println("3837 = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			case "3838.jar":
				
				cmd= new String[]{ "bash","-c","3838/3838.py"+"  "+ taskArg +" "+attemptArg +" INFO > "+logPath+" 2>&1"};
				System.out.println("3838 = " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
		
			
			default:
				System.out.println("Default");
				// An unlisted name is started with java -jar under its quoted name. Its log name
				// is the part before the first dot, or the whole name when it has no dot.
				cmd = new String[] {"bash", "-c", "java -jar "+  jarArg
						+" "+ taskArg +" "+attemptArg +" "+ "INFO > " + logPath
						+" 2>&1",
						};
				System.out
						.println("Actual Command " + Arrays.toString(cmd));
				process = new ProcessBuilder(cmd).start();
				break;
			}
							// Every launch keeps the process it started, so this is its real pid.
							int pid= getPid(process);
			DBUtils.updatePid(task,pid);
			System.out.println("Pid"+pid);
			System.out.println("Task"+task);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			StringWriter stackTrace = new StringWriter();

			e.printStackTrace(new PrintWriter(stackTrace));

			Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
		} 
	}

	public void remoteCluster(String command)throws Exception {
		
		// The jar name becomes an argument to 9000.jar, followed by the task and the trimmed
		// attempt, all quoted. Whatever the jar, the log is log/9000_<task>.log.
		String jar = command.split("\\|")[0];
		String task = command.split("\\|")[1];
		String curr_attempt_no = command.split("\\|")[2];
		DBUtils.updateTask(task);
		String log_file_name="9000";
		String cmd[]= new String[] {"bash", "-c", "java -jar "+  "9000.jar"+" "+shellQuote(jar)
				+" "+ shellQuote(task) +" "+shellQuote(curr_attempt_no.trim()) +" "+ "INFO > "
				+ shellQuote("log/" + log_file_name + "_" + task + ".log") + " 2>&1"			
				};
		// Prints the command without quoting, so the printed text differs from what bash receives
		// when a value holds spaces or quotes.
		System.out.println("bash-"+"cjava -jar "+  "9000.jar"+" "+jar
				+" "+ task +" "+curr_attempt_no +" "+ "INFO > log/" + log_file_name
				+"_"+task+".log 2>&1");
		
		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		Process process = processBuilder.start();
		// The wrapper process is not waited on; the method returns once its pid is stored.
		int pid= getPid(process);
		DBUtils.updatePid(task,pid);
		
	}
	public void executeRemoteUtil(String command)throws Exception{
		
		// Only when getBdiappServices returns exactly 3 does the task go to the wrapper; any other
		// value runs the whole command locally, jar field included.
		if (DBUtils.getBdiappServices() == 3)
		{
			// The jar field is not read here: 9000.jar always receives 9999.jar as its jar
			// argument, and the log is log/9900_<task>.log.
			String task = command.split("\\|")[1];
			String curr_attempt_no = command.split("\\|")[2];
			
			DBUtils.updateTask( task);
			String log_file_name="9900";
			String cmd[]= new String[] {"bash", "-c", "java -jar 9000.jar 9999.jar"
										+" "+shellQuote(task)+" "+shellQuote(curr_attempt_no.trim()) +" "+ "INFO > " 
										+ shellQuote("log/" + log_file_name+"_"+task+".log") + " 2>&1"	};
			ProcessBuilder processBuilder = new ProcessBuilder(cmd);
			Process process = processBuilder.start();
			int pid= getPid(process);
			DBUtils.updatePid(task, pid);
		}
		else{
			executeLocalCommand(command);
		}
	}
	
}
