package stubs;

/**
 * Stand-in for the remote cluster launcher, 9000.jar: this machine has no cluster, so it only
 * shows the command it was given (the Task Executioner sends its output to the task's log).
 */
public class RemoteLauncher {

	public static void main(String[] args) {
		System.out.println("9000.jar stand-in: remote launch of " + String.join(" ", args));
	}
}
