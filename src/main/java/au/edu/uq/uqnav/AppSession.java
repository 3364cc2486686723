package au.edu.uq.uqnav;

/**
 * The process's current campus. The campus gallery leaves one campus out, so a gallery index at or
 * after skipIndex stands for campus id index + 1.
 */
public class AppSession {

	/** The campus the gallery leaves out. */
	public static final int EXCLUDED_CAMPUS_ID = 2;

	/** The gallery position that is stepped over. */
	public static int skipIndex = EXCLUDED_CAMPUS_ID;

	private static final AppSession instance = new AppSession();

	/**
	 * Campus 0 is the default when no campus has been saved.
	 */
	private int campusId = 0;

	public static AppSession getInstance() {
		return instance;
	}

	public int getCurrentCampusId() {
		return campusId;
	}

	public void setCampusId(int campusId) {
		this.campusId = campusId;
	}

	public int getCurrentIndex() {
		// Example: campus 3 is gallery index 2, while campuses 0 and 1 keep their id as their
		// index.
		return campusId > skipIndex ? campusId - 1 : campusId;
	}

	public void setCurrentIndex(int index) {
		// Example: index 2 selects campus 3 and index 1 stays 1, so the gallery never selects
		// campus 2.
		campusId = index >= skipIndex ? index + 1 : index;
	}
}
