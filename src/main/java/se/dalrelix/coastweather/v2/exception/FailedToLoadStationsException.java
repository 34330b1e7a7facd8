/*
 * A checked exception that only carries another exception as its cause.
 */
package se.dalrelix.coastweather.v2.exception;

public class FailedToLoadStationsException extends Exception {

	private static final long serialVersionUID = 1L;
	public FailedToLoadStationsException(Exception e) {
		super(e);
	}

}
