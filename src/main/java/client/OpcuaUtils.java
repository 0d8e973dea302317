/*
 * Helper routines for an OPC UA client: printing read node values, turning a node's numeric type
 * identifier into a type name or a small category code, and building an initial value or array
 * from a textual type description and value string. The only state shared between methods is the
 * private size parser that setInitValue uses for the "*" form.
 */
package client;

import java.util.List;
import java.util.function.Function;

import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.UnsignedLong;
import org.opcfoundation.ua.builtintypes.UnsignedShort;

public class OpcuaUtils {

	/**
	 * The client checks' listing: each node of the lists as "name = value", with the value read for
	 * it; a node read as null is left out.
	 */
	@SafeVarargs
	public static void printNodeValues(Function<String, DataValue> read, List<String>... nodeLists) {
		for (List<String> names : nodeLists)
			for (String name : names) {
				// The reader is called once per name, in list order, and a null result is skipped
				// without output.
				DataValue value = read.apply(name);
				if (value != null) System.out.println(name + " = " + value.getValue());
			}
	}
	
	public String getTypeIdString(NodeId identifier) {
		if(identifier == null) return "";
		// The identifier's value is read as decimal text; a non-numeric identifier throws
		// NumberFormatException to the caller, for example 11 gives "Double" and 14 falls to
		// "***".
		int typeId= Integer.parseInt(identifier.getValue().toString());
		switch(typeId) {
		case 1:  return "Boolean";
		case 2:  return "SByte";
		case 3:  return "Byte";
		case 4:  return "Int16";
		case 5:  return "UInt16";
		case 6:  return "Int32";
		case 7:  return "UInt32";
		case 8:  return "Int64";
		case 9:  return "UInt64";
		case 10: return "Float";
		case 11: return "Double";
		case 12: return "String";
		case 13: return "DateTime";
		case 15: return "ByteString";
		case 23: return "DataValue";
		case 27: return "Integer";
		case 28: return "UInteger";
		case 29: return "Enumeration";
		case 293: return "Date";
		case 12881: return "DateString";
		default:
			return "***";
		}
	}

	/**
	 * Groups the same identifiers into codes: 1 for boolean and numeric kinds, 2 String, 3
	 * DataValue, 4 Date, 5 DateString, 6 DateTime; null, ByteString, Enumeration and unknown ids
	 * give -1.
	 */
	public int getType(NodeId identifier) {
		if(identifier == null) return -1;
		int typeId = Integer.parseInt(identifier.getValue().toString());
		switch(typeId) {
		case 1:  return 1;  //"Boolean";
		case 2:  return 1;  //"SByte";
		case 3:  return 1;  //"Byte";
		case 4:  return 1;  //"Int16";
		case 5:  return 1;  //"UInt16";
		case 6:  return 1;  //"Int32";
		case 7:  return 1;  //"UInt32";
		case 8:  return 1;  //"Int64";
		case 9:  return 1;  //"UInt64";
		case 10: return 1;  //"Float";
		case 11: return 1;  //"Double";
		case 12: return 2;  //"String";
		case 13: return 6;  //"DateTime";
		case 15: return -1; //"ByteString";
		case 23: return 3;  //"DataValue";
		case 27: return 1;  //"Integer";
		case 28: return 1;  //"UInteger";
		case 29: return -1; //"Enumeration";
		case 293: return 4; //"Date";
		case 12881: return 5; //"DateString";
		default:
			return -1;
		}
	}

	public Object setInitValue(String idString, String iValue) {
		if(idString == null) return null;
		int vectorSize=0;
		try {
		//for vector is "[n]"
		if(idString.contains("[") & idString.contains("]")) {
			vectorSize=Integer.parseInt(idString.substring(idString.indexOf("[")+1, idString.indexOf("]")).trim());
			int idx = idString.indexOf("[", 0);
			if( idString.indexOf("]", idx+1) > 0 ) idString=idString.substring(0,idString.indexOf("[")).trim(); 
		}
		// Star form takes the size from the text between the first and second "*": "Int32*3*"
		// gives 3 and name "Int32"; the name is only cut when a second "*" follows the first.
		if(idString.contains("*")) {
			vectorSize = Integer.valueOf(getSizeValueFromPosition(idString, "*",2));
			int idx = idString.indexOf("*", 0);
			if(idString.indexOf("*", idx+1) > 0) idString=idString.substring(0, idString.indexOf("*")).trim(); 
		}
		
		switch(idString.toUpperCase()) {
		case "BOOL":
		case "BOOLEAN":
		case "B":
			// An empty value falls back to a per-type default; when vectorSize is non-zero the
			// value is not parsed and only the size reaches CreateTypedArray.
			if(iValue.isEmpty()) iValue="TRUE";
			if(vectorSize==0) return Boolean.parseBoolean(iValue); 
			return CreateTypedArray.getBooleanArray(vectorSize);
		case "SBYTE":
		case "BYTE":
			if(iValue.isEmpty()) iValue="0";
			// Integer types drop everything from the first "." on, so "12.7" parses as 12; SBYTE
			// and BYTE both go through Byte.parseByte, so "200" throws.
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return Byte.parseByte(iValue);
			return CreateTypedArray.getByteArray(vectorSize);
		case "INT16":
		case "I16":
			if(iValue.isEmpty()) iValue="0";
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return Short.parseShort(iValue);
			return CreateTypedArray.getInt16Array(vectorSize);
		case "INT32":
		case "I32":
			if(iValue.isEmpty()) iValue="0";
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return Integer.parseInt(iValue);
			return CreateTypedArray.getInt32Array(vectorSize);
		case "INT64":
		case "I64":
			if(iValue.isEmpty()) iValue="0";
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return Long.parseLong(iValue);
			return CreateTypedArray.getInt64Array(vectorSize);
		case "UINT16":
		case "UI16":
			if(iValue.isEmpty()) iValue="0";
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return UnsignedShort.parseUnsignedShort(iValue);
			return CreateTypedArray.getUInt16Array(vectorSize);
		case "UINT32":
		case "UI32":
			if(iValue.isEmpty()) iValue="0";
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return UnsignedInteger.parseUnsignedInteger(iValue);
			return CreateTypedArray.getUInt32Array(vectorSize);
		case "UINT64":
		case "UI64":
			if(iValue.isEmpty()) iValue="0";
			if(iValue.contains(".")) iValue=iValue.substring(0, iValue.indexOf("."));
			if(vectorSize==0) return UnsignedLong.parseUnsignedLong(iValue);
			return CreateTypedArray.getUInt64Array(vectorSize);
		case "FLOAT":
		case "FLT":
			if(iValue.isEmpty()) iValue="0.0";
			if(vectorSize==0) return Float.parseFloat(iValue);
			return CreateTypedArray.getFloatArray(vectorSize);
		case "DOUBLE":
		case "DBL":
			if(iValue.isEmpty()) iValue="0.0";
			if(vectorSize==0) return Double.parseDouble(iValue);
			return CreateTypedArray.getDoubleArray(vectorSize);
		case "STRING":
		case "STR":
		case "BYTESTRING":
			// ByteString is handled as plain text, returned unchanged or as a string array.
			if(iValue.isEmpty()) iValue="*****";
			if(vectorSize==0) return iValue;
			return CreateTypedArray.getStringArray(vectorSize);
		default:
			return null;
		}
		}catch(Exception e) {
			System.out.println("ERROR > idString:"+idString+"  iValue:"+iValue);
		}
		return null;
	}
	
	/**
	 * Returns the integer in the position-th segment of text split by separator, counting from 1;
	 * e.g. "Int32*3*" with "*" and 2 reaches the second segment "3" and returns 3.
	 */
	private int getSizeValueFromPosition(String text, String separator, int position) {
		int index = 0;
	    int youFind = 1;
	    while (true) {
	        int x = text.indexOf(separator, index);
	        if (youFind == position) {
	        	String sVal="";
		        if(x == -1)
		            sVal=text.substring(index);
		        else
		            sVal=text.substring(index, x);
	            // A non-numeric segment throws NumberFormatException, which setInitValue catches.
	            return Integer.parseInt(sVal);
	        }
	        if (x == -1 && youFind > position) {
	            return -1;
	        }
	        // Moves past the separator just found so the next search starts at the following
	        // segment.
	        index = x + separator.length();
	        youFind++;
	    }
	}
	
}
