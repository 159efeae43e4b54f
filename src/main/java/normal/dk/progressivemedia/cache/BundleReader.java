package normal.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import normal.dk.progressivemedia.skeleton.GameMain;

/**
 * Reads resources from the .bfc bundle files using the index in head_normal.bfc; all state is
 * static, so only one read position exists at a time.
 */
public final class BundleReader
{
    public static DataInputStream stream=null;

    /** Is a task being listened. */
    public static boolean listening = false;


    /** Current read position in the datastream. */
    public static int position = -1;

    /** The current file.  */
    public static int currentFile = -1;

    /** The key of each entry. */
    public static short[] keys;
    
    /** The size of the current block. */
    public static int currentSize;

    
    /** The flags of each entry; blocks with a non-negative flag are kept in memory. */
    public static byte[] flags;

    /** The offset of each entry in its file. */
    public static int[] offsets;

    /** The file number of each entry. */
    public static byte[] fileIds;
    
    /** The size of each entry. */
    public static int[] sizes;
    
    /** The number of entries. */
    public static int count;
    
    /** The blocks held in memory. */
    public static byte[][] blocks;

    /** Mark that the bundle has been read into memory. */
    public static boolean inMemory=false;
    
    /** The block in memory. */
    public static int currentBlock=-1;
    
    /** The position in memory. */
    public static int blockPos=0;
    
/********************************************************************************************************************/

/*
    CRC Routines:
	CRC-CCITT, x16 + x12 + x5 + 1
	Bit order set to "most significant first".
*/

    /** The CRC-CCITT polynomial. */
   private static int CRC_POLY=0x1021;
   
   /** The crc table used for CRC. */
   private static int[] crcTable=new int[256];;

   /** Computes the 16 bit CRC (initial value 0xFFFF) of the characters of a name,
    * high byte first. Used as the key of the resources.
    * 
    * @param data The name to hash
    * @return The CRC as a short.
    */
    public static short crc16(String data)
    {
	    // Each char is fed as two bytes, high byte first, so for ASCII names the first byte of
	    // each pair is 0.
	    byte b=0;
	    int crc=0xFFFF;
	    
	    for(int i=0;i<data.length();i++)
	    {
	    	int value=data.charAt(i);

	    	b=(byte)((value>>8)^(crc>>8));
	    	// The table index uses b&0xff because b is a signed byte; the result is kept at 16
	    	// bits.
	    	crc=((crc<<8)^crcTable[b&0xff])&0xFFFF;

	    	b=(byte)((value&0xff)^(crc>>8));
	    	crc=((crc<<8)^crcTable[b&0xff])&0xFFFF;
	    }
	    
	    // Values above 0x7FFF become negative shorts, matching keys read from the header as
	    // shorts.
	    short ret=(short)((crc)&0xffff);
	    
	    return ret;
    }
    
  /**
   * Must run before any other call, since crc16 needs crcTable and every lookup needs the header
   * arrays.
   */
  public static void initialize()
  {

	currentFile=-1;
    position=0;

    // Initialize the crc table to faster calculate crc:
    int poly=CRC_POLY;
    int i, j;
    int value;

	for (i=0; i<256; i++) 
	{
		value = 0;

		// The byte goes into the top 8 bits of a 16-bit value so it can be tested against 0x8000,
		// most significant bit first.
		int temp = i << 8;

		for (j = 0; j<8; ++j) 
		{
			boolean add=((temp ^ value) & 0x8000)!=0;
			value <<= 1;
			if (add)
				value ^= poly;
			temp <<= 1; 
			value&=0xFFFF;
		} 

		crcTable[i] = value;
	}

	// Each header record is 10 bytes: key(2), flag(1), offset(3), file id(1), size(3), all
	// big-endian. The 3-byte fields cap offsets and sizes at 16777215.
	try {
		stream=new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset("head_normal.bfc"), 8*1024));
		count=stream.readUnsignedShort();

	    keys=new short[count];
	    flags=new byte[count];
	    offsets=new int[count];
	    fileIds=new byte[count];
	    sizes=new int[count];

		// Read header:
		for(int k=0;k<count;k++)
		{
			keys[k]=(short)stream.readUnsignedShort();
			flags[k]=stream.readByte();
			offsets[k]=(stream.readUnsignedByte()<<16)|(stream.readUnsignedByte()<<8)|(stream.readUnsignedByte());
			fileIds[k]=(byte)stream.readUnsignedByte();
			currentSize=(stream.readUnsignedByte()<<16)|(stream.readUnsignedByte()<<8)|(stream.readUnsignedByte());
			sizes[k]=currentSize;
		}
	} catch (Exception e) {
	}      
      
    // If the header failed to load, count keeps its previous value, 0 when never set.
    blocks=new byte[count][];
    inMemory=false;
  }
  
  public static void release()
  {
	  
  }
  
  public static short swapBytes(short value)
  {
    // Switches the two bytes
	int lowByte = (value & 0xff);
	int highByte = (value & 0xff00);
	// Example: 0x1234 gives 0x3412; >>> on the masked int avoids sign spread.
	return (short)(((lowByte << 8) + (highByte >>> 8)));	  
  }
  
  /**
   * Reads currentSize bytes from the current stream position, so currentSize and the stream must
   * already point at this entry.
   */
  private static void loadBlock(int index)
  {
	try {
	    currentBlock=index;
	    inMemory=true;
		blockPos=0;
		
		blocks[index]=new byte[currentSize];

	    // Read the block in memory:
	    int bytesToRead = currentSize;
	    int offset=0;
	    while (bytesToRead > 0){
	      // A read of -1 at end of stream would loop forever here.
	      int bytesRead = stream.read(blocks[index], offset, bytesToRead);
	      bytesToRead -= bytesRead;
	      offset+=bytesRead;
	    }
	    
	    // Share the block with the other entries that point at the same data:
	    for(int m=0;m<count;m++)
	    	if(m!=index && offsets[m]==offsets[index] && fileIds[m]==fileIds[index])
	    		blocks[m]=blocks[index];

	    // The stream has moved past the block, so position is advanced to match.
	    position+=currentSize;
	    
	} catch (Exception e) {	}
  }
  
  /** Read a short from the block.
   * @return Returns a short.
   * */
  public static short readShort()
  {
      if(inMemory)
      {
    	  // Big-endian; the low byte is masked because bytes are signed.
    	  short val=(short)((blocks[currentBlock][blockPos]<<8)|(blocks[currentBlock][blockPos+1]&0xff));
    	  blockPos+=2;
    	  return val;
      }
    
      position+=2;
      try {
      	return stream.readShort();
      } catch (Exception e) {
      	return -1;
      }
  }


  /** Read an integer from the block.
   * @return Reads an integer
   * */
  public static int readInt()
  {
      if(inMemory)
      {
          int val=((blocks[currentBlock][blockPos]&0xff)<<24)|((blocks[currentBlock][blockPos+1]&0xff)<<16)|
                ((blocks[currentBlock][blockPos+2]&0xff)<<8)|(blocks[currentBlock][blockPos+3]&0xff);
          blockPos+=4;
          return val;
      }

      position+=4;
      try {
        return stream.readInt();
      } catch (Exception e) {
        return -1;
      }
  }

  /** Read a byte from the stream.
   * @return Returns the byte read.
   * */
  public static byte readByte()
  {
      if(inMemory)
      {
          byte val=(byte)blocks[currentBlock][blockPos];
          blockPos++;
          return val;
      }

      position++;
      try {
        return stream.readByte();
      } catch (Exception e) {
        return -1;
      }
  }

  /** Read an unsigned byte from the block.
   * @return Reads an unsigned byte from the block.
   * */
  public static int readUnsignedByte()
  {
      if(inMemory)
      {
          int val=blocks[currentBlock][blockPos]&0xff;
          blockPos++;
          return val;
      }

      position++;

      try {
        return stream.readUnsignedByte();
      } catch (Exception e) {
        return -1;
      }
  }

  /** Read an unsigned short from the block.
   * @return The unsigned short read, or -1 if the stream could not be read.
   * */
  public static int readUnsignedShort()
  {
      // Returns -1 on a stream error, which callers can tell apart since valid values are
      // 0..65535.
      int val=-1;
      if(inMemory)
      {
          val=((blocks[currentBlock][blockPos]&0xff)<<8)|(blocks[currentBlock][blockPos+1]&0xff);
          blockPos+=2;
          return val;
      }

      position+=2;

      try {
    	val = stream.readUnsignedShort();
      } catch (Exception e) {}
	  
      return val;
  }

  /** Get the bytes from the stream.
   * @param data The array to read the data into.
   * @param offset The starting position.
   * @param length The number of bytes
   * @return The block read from the stream.
   * */
  public static byte[] readBytes(byte[] data, int offset, int length)
  {
      if(inMemory)
      {
          // Throws if length runs past the end of the block, unlike the stream branch.
          System.arraycopy(blocks[currentBlock], blockPos, data, offset, length);
          blockPos+=length;
          return data;
      }
    
      position+=length;
      try
      {
          // Keep reading until everything is read:
          while (length > 0)
          {
              int bytesRead = stream.read(data, offset, length);
              length -= bytesRead;
              offset += bytesRead;
          }
      }catch(Exception ex)
      {
          // A stream error returns null instead of the partially filled array.
          data=null;
      }

      return data;
  }

  /** Skip a number of bytes in the file stream.
   * @param length The number of bytes to skip.
   * */
  public static void skipBytes(int length)
  {
      if(!inMemory)
      {
	  position+=length;
	  try
          {
              while(length>0)
                  length -= stream.skip(length);
          }catch(Exception ex)
          {}

      }else
          blockPos+=length;
  }

  /** Positions the reader at the block of the key.
  * The block is loaded into memory if its flag is not negative.
  * @param key The key of the resources to load.
  * @return True if the key was found and its block could be reached.
  * */
  public static boolean seekTo(short key)
  {
      // Handled before the seek so idle work runs on every resource lookup while listening.
      if (listening)
          GameMain.onIdle();

      int pos=indexOf(key);
      currentBlock=pos;
      blockPos=0;
      inMemory=false;

      // Entries already in memory skip all stream handling.
      if(pos<0 || blocks[pos]==null)
      {
    	  if(pos==-1)
          	return false;

          currentSize=sizes[pos];
    	  
	  // Is it in the current file?
	  if(currentFile==(fileIds[pos]&0xff) && position<offsets[pos])
	  {
              // Yes, just skip ahead:
              skipBytes(offsets[pos]-position);

			  // Should the block be loaded into memory?
			  if(flags[pos]>=0 && blocks[pos]==null)
				  loadBlock(pos);

              return true;
          }

          try {

              if (stream!=null)
            	  closeStream();

              // Seek to the file:
              stream=new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset((fileIds[pos]&0xff)+".bfc"), 8*1024));
              // skipBytes adds to position here, but position is then set to the absolute offset.
              skipBytes(offsets[pos]);

              currentFile=fileIds[pos]&0xff;
              position=offsets[pos];
          } catch (Exception ex) {
              return false;
          }
      }else
      {
    	  currentSize=sizes[pos];
    	  inMemory=true;
      }

	  // Should the block be loaded into memory?
	  if(flags[pos]>=0 && blocks[pos]==null)
		  loadBlock(pos);

      return true;
  }

  /** Read a float from the block.
   * @return Loads a float from the current block.
   * */
  public static float readFloat()
  {
      if(inMemory)
      {
          int bits=((blocks[currentBlock][blockPos]&0xff)<<24)|((blocks[currentBlock][blockPos+1]&0xff)<<16)|
                ((blocks[currentBlock][blockPos+2]&0xff)<<8)|(blocks[currentBlock][blockPos+3]&0xff);
          blockPos+=4;

          return Float.intBitsToFloat(bits);
      }

      position+=4;
      try {
        return stream.readFloat();
      } catch (Exception e) {
        return -1;
      }
  }

  /** Reads the whole block of the key.
   * @return The block, or null if the key was not found.
   * */
  public static byte[] readBlock(short key)
  {
	  if(!seekTo(key))
		  return null;

      byte[] buffer=new byte[currentSize];
      readBytes(buffer, 0, currentSize);

      return buffer;
  }

  /** Reads the block of the key as integers.
   * */
  public static int[] readInts(short key)
  {
      if(!seekTo(key))
    	  return null;
      
      // A size not a multiple of 4 leaves the last 1–3 bytes unread.
      int[] buffer=new int[currentSize/4];
      try
      {
	      if(inMemory)
	      {
	          // Reads through the shared array without copying it.
	          DataInputStream dis=new DataInputStream(new ByteArrayInputStream(blocks[currentBlock], blockPos, currentSize));
	          for(int j=0;j<buffer.length;j++)
	              buffer[j]=dis.readInt();
	          dis.close();
	          blockPos+=currentSize;
	      }
	      else
	      {
	    	  for(int j=0;j<buffer.length;j++)
	    		  buffer[j]=stream.readInt();
	    	  // On an exception the buffer is returned partly filled.
	    	  position+=currentSize;
	      }
      }
      catch(Exception ex)
      {}
      
      return buffer;
  }

  /** Reads the block of the key as shorts.
   * */
  public static short[] readShorts(short key)
  {
      if(!seekTo(key))
    	  return null;
      
      short[] buffer=new short[currentSize/2];
      try
      {
	      if(inMemory)
	      {
	          DataInputStream dis=new DataInputStream(new ByteArrayInputStream(blocks[currentBlock], blockPos, currentSize));
	          for(int j=0;j<buffer.length;j++)
	              buffer[j]=dis.readShort();	          
	          blockPos+=currentSize;
	          dis.close();
	      }
	      else
	      {
	    	  for(int j=0;j<buffer.length;j++)
	    		  buffer[j]=stream.readShort();
	    	  position+=currentSize;
	      }
      }catch(Exception ex)
      {}
      
      return buffer;
  }

  /** Reads the block of the key as floats.
   * */
  public static float[] readFloats(short key)
  {
      if(!seekTo(key))
    	  return null;
      
      float[] buffer=new float[currentSize/4];
      for(int j=0;j<buffer.length;j++)
          buffer[j]=readFloat();
      
      return buffer;
  }

  /** Reads a number of integers with the hashcode of the name.
   * @return Reads a set of integers.
   * */
  public static int[] readIntsByName(String key)
  {
      // Names are hashed with crc16, so the name must match the one used to build the bundle
      // exactly.
      int hashCode=crc16(key);
      return readInts((short)hashCode);
  }

  /** Returns the index of the first entry with the key.
   * @return The index, or -1 if the key is not present.
   * */
  public static int indexOf(short key)
  {
      for(int i=0;i<count;i++)
    		  if(keys[i]==key)
              return i;
      
      return -1;
  }  
  
  /** Returns the first block found with the identifier. 
   * */
  public static byte[] getBlock(short key)
  {
	  int pos=indexOf(key);
	  if(pos<0)
		  return null;
	  
	  // Returns the shared in-memory block itself, so changes to it are seen by every later
	  // reader.
	  return blocks[pos]!=null?blocks[pos]:readBlock(key);
  }
    
    /** Close the datastream */
    public static void closeStream()
    {
    	try {
    		stream.close();
    		// currentBlock and currentFile are reset only when close succeeds; the stream
    		// reference is cleared either way.
    		currentBlock=-1;
    		currentFile=-1;
    	} catch (Exception e) {
    	}
    	
    	stream=null;
    }    
    
}
