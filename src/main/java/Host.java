/*
 * Lets product items reach the running MIDlet and be attached to a host.
 */
import javax.microedition.midlet.MIDlet;

public interface Host
{
	public abstract MIDlet getMidlet();

	public abstract void attach(ProductItem item);
}
