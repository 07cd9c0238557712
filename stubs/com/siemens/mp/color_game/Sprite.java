/*
 * Stand-in for the Siemens phone API: GameCanvas only declares a field of this type.
 */
package com.siemens.mp.color_game;

public class Sprite
{
}
