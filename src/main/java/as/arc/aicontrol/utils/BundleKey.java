package as.arc.aicontrol.utils;

/**
 * Values carried as String extras between screens (their name()): how a server is signed in to,
 * why a sign-in screen was opened, and what a backup or app row asks for.
 */
public class BundleKey {
	public enum loginType {
		CLOUD, HOST, AUTO
	};

	public enum actionType {
		AUTO, FAVORITE
	};

	public enum backupAct {
		START, ABORT
	};

	public enum appAct {
		ENABLE, DISABLE
	};

	public enum onlineFromAct {
		ONLINE_USER
	};
}
