package data.terminal;

/**
 * One transponder read. bookingTime holds epoch milliseconds, as both terminals build it.
 */
public class Booking {
	
	private long bookingTime;
	private String transponserNumber;
	private String gate;
	private int antenna;
	/**
	 * The constructor always overwrites this default, so only the given value counts.
	 */
	private String startFlag="N";
	
	public Booking(String transponserNumber,long bookingTime,String gate, int antenna, String startFlag) {
		this.transponserNumber = transponserNumber;
		this.bookingTime = bookingTime;
		this.gate = gate;
		this.antenna = antenna;
		this.startFlag = startFlag;
	}
	
	public void  setBookingTime(long bookingTime) {
		this.bookingTime = bookingTime;
	}

	public long  getBookingTime() {
		return bookingTime;
	}
	
	public void  setTransponserNumber(String transponserNumber) {
		this.transponserNumber = transponserNumber;
	}
	
	public String  getTransponderNumber() {
		return transponserNumber;
	}

	/**
	 * setAntenna - set the antenna
	 *
	 * @param antenna antenna
	 */
	public void setAntenna(int antenna) {
		this.antenna = antenna;
	}

	/**
	 * getAntenna - get the antenna
	 *
	 * @return antenna
	 */
	public int getAntenna() {
		return antenna;
	}
	
	/**
	 * setStartFlag - sets the startFlag
	 *
	 * @param startFlag
	 */
	public void setStartFlag(String startFlag) {
		this.startFlag = startFlag;
	}

	/**
	 * getStartFlag - get the startFlag
	 *
	 * @return startFlag
	 */
	public String getStartFlag() {
		return startFlag;
	}

	/**
	 * setGate - sets the Gate
	 *
	 * @param gate
	 */
	public void setGate(String gate) {
		this.gate = gate;
	}

	/**
	 * getGate - get the gate
	 *
	 * @return gate
	 */
	public String getGate() {
		return gate;
	}

}
