/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): there is no speaker here, so each
 * sound played prints one line.
 */
package com.nokia.mid.sound;

public class Sound
{
	private final int length;

	public Sound(byte[] data, int type)
	{
		length = data.length;
	}

	public void play(int loop)
	{
		System.out.println("sound: " + length + " bytes, " + loop + " time(s)");
	}
}
