/**
 * Groups a name, score, kind, level, row and time, with no behaviour of its own.
 */
class FrameEntry
{
  String name;
  int score;
  byte kind;
  byte level;
  byte row;
  short time;
}
