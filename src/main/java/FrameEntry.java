/**
 * One entry of the frame archive's index: name, data offset, size, packed flag and packed size.
 */
class FrameEntry
{
  String name;
  int offset;
  byte width;
  byte height;
  byte packed;
  short packedSize;
}
