package version;

import java.util.StringTokenizer;

import de.obbevo.util.StringUtils;

public class Version {
	private int major = 0;
	private int minor = 0;
	private int revision = 0;

	/**
	 * Create a new Version with version number (0.0.0)
	 */
	public Version() {
		this(0, 0, 0);
	}
	
	/**
	 * Create a new Version with given major version number and minor=0 and revision=0
	 */
	public Version(int major) {
		this(major, 0, 0);
	}
	
	/**
	 * Create a new Version with the given major/minor version number and revision=0
	 */
	public Version(int major, int minor) {
		this(major, minor, 0);
	}
	
	/**
	 * Create a new Version with the given major/minor/revision version number
	 */
	public Version(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	/**
	 * get major part of Versionnumber
	 */
	public int getMajor() {
		return major;
	}


	/**
	 * get minor part of Versionnumber
	 */
	public int getMinor() {
		return minor;
	}


	/**
	 * get revision part of Versionnumber
	 */
	public int getRevision() {
		return revision;
	}
	
	/**
	 * Generate a Version-Object from a String
	 */
	public static Version valueOf(String versionString) {
		// An input that StringUtils.isEmpty accepts yields 0.0.0 instead of being parsed.
		if(StringUtils.isEmpty(versionString)) return new Version(0,0,0);
		StringTokenizer st = new java.util.StringTokenizer(versionString, ".", false);
        int i = 0;
        int major = 0;
        int minor = 0;
        int revision = 0;
        
        while (st.hasMoreElements())
        {
            String tmp = (String) st.nextElement();
 
            if (i == 0) major = Integer.valueOf(tmp).intValue();
            else if (i == 1) minor = Integer.valueOf(tmp).intValue();
            else if (i == 2) revision = Integer.valueOf(tmp).intValue();
            i++;
        }
        
        return new Version(major, minor, revision);
	}

	public String toString() 
	{
		return major + "." + minor + "." + revision;
	}

	public boolean equals(Object object) {
		if (object == null)
			return false;
		if (!(object instanceof Version))
			return false;
		Version other = (Version) object;
		return getMajor() == other.getMajor() && getMinor() == other.getMinor()
		&& getRevision() == other.getRevision();
	}

	public int hashCode() {
		return 31 * (31 * getMajor() + getMinor()) + getRevision();
	}

	/**
	 * Returns 0 when equal, 1 when this is greater, and -1 otherwise, comparing major, then minor,
	 * then revision. For example, 2.0.0 against 1.9.9 gives 1, and 1.2.5 against 1.3.0 gives -1.
	 */
	public int compare(Version other) throws Exception {
		if (other == null)
			throw new Exception("Version not compareable.");
 
		if (equals(other))
			return 0;
 
		if (getMajor() >= other.getMajor()) {
			if (getMajor() != other.getMajor() || getMinor() >= other.getMinor()) {
				// A lower part only decides the result when all higher parts are equal.
				if (getMajor() != other.getMajor() || getMinor() != other.getMinor() || getRevision() >= other.getRevision()) {
					return 1;
				}
			}
		}
 
		return -1;
	}

	
	/**
	 * Check whether this version is greater than the given one.
	 * @return True if this version is greater than the other one.
	 */
	public boolean isGreaterThan(final Version other) {
		// A null argument makes compare throw, so both this check and isLowerThan return false for
		// null.
		try {
			return compare(other) == 1;
		} catch (final Exception e) {
			return false;
		}
	}
 
	
	/**
	 * Check whether this version is lower than the given one.
	 * @return True if this version is lower than the other one.
	 */
	public boolean isLowerThan(final Version other) {
		try {
			return compare(other) == -1;
		} catch (final Exception e) {
			return false;
		}
	}
	
}
