/*
 * Keeps the given objects and joins their string forms only when toString() is called.
 */
package de.obbevo.util;

/**
 *	F&uuml;r das Erzeugen von Log-Ausgaben, die erst bei der Ausgabe 
 *	zusammengef&uuml;gt werden.
 */
public final class Message
{
	Object[] messageObjects;

	/**
	 *	Konstruktor.
	 */
	public Message(Object... messageObjects)
	{
		this.messageObjects = messageObjects;
	}
	
	@Override
	public String toString()
	{
		if (messageObjects == null || messageObjects.length == 0 || 
				(messageObjects.length == 1 && messageObjects[0] == null))
		{
			return "";
		}
		else
		{
			if (messageObjects.length == 1)
				return messageObjects[0].toString();
			else
			{
				StringBuilder sb = new StringBuilder();
				for (int i=0; i<messageObjects.length; i++)
				{
					// Null elements are skipped, so Message("a", null, "b") yields "ab". A single
					// non-null element is returned through its own toString().
					if (messageObjects[i] != null)
						sb.append(messageObjects[i]);
				}
				return sb.toString();
			}
		}
	}
	
}
