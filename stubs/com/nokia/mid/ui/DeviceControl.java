/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): there are no lights or vibrator
 * here, so each vibration start and stop prints one line.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void setLights(int num, int level)
	{
	}

	public static void startVibra(int freq, long duration)
	{
		System.out.println("vibra on: " + freq + "% for " + duration + " ms");
	}

	public static void stopVibra()
	{
		System.out.println("vibra off");
	}
}
