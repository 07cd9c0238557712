/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): a Canvas in full-screen mode.
 */
package com.nokia.mid.ui;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}

	/*
	 * On the phone a FullCanvas gets every key. MicroEmulator shows an alert over a text box
	 * without hiding the box, so its input method keeps handing the keys to that box; take them back.
	 */
	protected void showNotify()
	{
		try
		{
			Field listener = InputMethod.class.getDeclaredField("inputMethodListener");
			listener.setAccessible(true);
			listener.set(DeviceFactory.getDevice().getInputMethod(), null);
		}
		catch (Exception e)
		{
		}
	}
}
