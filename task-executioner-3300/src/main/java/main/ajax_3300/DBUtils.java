package main.ajax_3300;

import com.garreno.internal.CommonLib;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * The Task Executioner's database layer on the metadata database. Task status is bdi_attrib_569
 * of bdi_tbl_34: 0 queued, 4 running, 50 deletion requested, 55 deleted.
 */
public class DBUtils {

	/** The process id of a running task is kept in this column of its row. */
	static final String PID_COLUMN = "bdi_attrib_571";

	/**
	 * Queued tasks whose scheduled start has come, oldest first, each as
	 * task~service.jar|task|attempt~service~cluster.
	 */
	public static LinkedList<String> getJoblistJavaCommand() throws SQLException {
		LinkedList<String> joblist = new LinkedList<String>();
		// Example: task 7, service 2020, attempt 1 and cluster 2 give "7~2020.jar|7|1~2020~2". A
		// null column becomes the text "null", which is why ExecuteJars2 treats cluster "null" as
		// local.
		String query = "select bdi_attrib_560, bdi_attrib_511, bdi_attrib_573, bdi_attrib_570 from bdi_tbl_34"
				+ " where bdi_attrib_569 = 0 and bdi_attrib_567 is null and bdi_attrib_565 <= now()"
				+ " order by bdi_attrib_565, bdi_attrib_560";
		try (Connection con = Ajax2.getLink(); PreparedStatement stmt = con.prepareStatement(query);
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				String task = rs.getString(1);
				String service = rs.getString(2);
				joblist.add(task + "~" + service + ".jar|" + task + "|" + rs.getString(3) + "~" + service + "~"
						+ rs.getString(4));
			}
		}
		return joblist;
	}

	/**
	 * The ids of all queued tasks, whatever their scheduled start.
	 */
	public static LinkedList<String> getJoblist() throws SQLException {
		LinkedList<String> joblist = new LinkedList<String>();
		// There is no start-time filter, so a task scheduled for later still counts as queued
		// here.
		String query = "select bdi_attrib_560 from bdi_tbl_34 where bdi_attrib_569 = 0 and bdi_attrib_567 is null";
		try (Connection con = Ajax2.getLink(); PreparedStatement stmt = con.prepareStatement(query);
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				joblist.add(rs.getString(1));
			}
		}
		return joblist;
	}

	/** Marks the task running from now. */
	public static int updateTask(String task) throws SQLException {
		// Setting bdi_attrib_567 takes the task off both queued lists, even if its launch later
		// fails.
		return update("update bdi_tbl_34 set bdi_attrib_569 = 4, bdi_attrib_567 = now() where bdi_attrib_560 = ?",
				task);
	}

	public static int updatePid(String task, int pid) throws SQLException {
		return update("update bdi_tbl_34 set " + PID_COLUMN + " = ? where bdi_attrib_560 = ?", pid, task);
	}

	public static int updateDeletedTask(String task) throws SQLException {
		return update("update bdi_tbl_34 set bdi_attrib_569 = 55, bdi_attrib_568 = now() where bdi_attrib_560 = ?",
				task);
	}

	/**
	 * task,pid for each task of the cluster whose deletion is requested; "local" stands for the
	 * clusters 1, 2, 3 and none.
	 */
	public static List<String> getTaskToDelete(String cluster) throws SQLException {
		List<String> tasks = new LinkedList<String>();
		// The local form has no placeholder, so the cluster is bound only for other values. The
		// two conditions must stay in step.
		String query = "select bdi_attrib_560, " + PID_COLUMN + " from bdi_tbl_34 where bdi_attrib_569 = 50 and "
				+ (cluster.equals("local") ? "(bdi_attrib_570 in (1, 2, 3) or bdi_attrib_570 is null)"
						: "bdi_attrib_570 = ?");
		try (Connection con = Ajax2.getLink(); PreparedStatement stmt = con.prepareStatement(query)) {
			if (!cluster.equals("local"))
				stmt.setString(1, cluster);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// A null pid comes out as the text "null", for example "12,null".
					tasks.add(rs.getString(1) + "," + rs.getString(2));
				}
			}
		}
		return tasks;
	}

	/** Logs how many tasks are queued and how many are running. */
	public static void logTaskStats(Logger logger) {
		// Each comparison sums as 0 or 1. On an empty table the sums are NULL, and getInt returns
		// 0 for them.
		String query = "select sum(bdi_attrib_569 = 0 and bdi_attrib_567 is null), sum(bdi_attrib_569 = 4) from bdi_tbl_34";
		try (Connection con = Ajax2.getLink(); PreparedStatement stmt = con.prepareStatement(query);
				ResultSet rs = stmt.executeQuery()) {
			if (rs.next()) {
				logger.info("Task statistics: queued " + rs.getInt(1) + ", running " + rs.getInt(2));
			}
		} catch (Exception e) {
			logger.error("Task statistics not available: " + e.getMessage());
		}
	}

	/** The most workers that may run at once. */
	public static int getMaxInstances() {
		// The value is trimmed first. A non-numeric setting throws NumberFormatException.
		return Integer.parseInt(getSetting("MAX_INSTANCES"));
	}

	/** The remote-utility mode; 3 sends a launch through 9000.jar. */
	public static int getBdiappServices() {
		return Integer.parseInt(getSetting("BDIAPP_SERVICES"));
	}

	private static String getSetting(String key) {
		return new CommonLib().getMDBProperty(key, new File("config/platform.properties")).trim();
	}

	private static int update(String sql, Object... values) throws SQLException {
		try (Connection con = Ajax2.getLink(); PreparedStatement stmt = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Parameters are 1-based and are bound in the order given.
				stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		}
	}
}
