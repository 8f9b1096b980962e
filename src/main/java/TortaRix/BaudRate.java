/*
 * Lists the serial line speeds a port can be opened with, each carrying its rate in bits per
 * second.
 */
package TortaRix;

public enum BaudRate {
	Baud2400(2400),
	Baud4800(4800),
	Baud9600(9600),
	Baud19200(19200),
	Baud38400(38400),
	Baud57600(57600),
	Baud115200(115200),
	Baud230400(230400),
	Baud460800(460800);

	
	private int value;
	private BaudRate(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
