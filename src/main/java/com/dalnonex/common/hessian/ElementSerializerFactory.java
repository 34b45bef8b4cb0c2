package com.dalnonex.common.hessian;

import com.caucho.hessian.io.AbstractDeserializer;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.AbstractSerializer;
import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.Serializer;
import com.dalnonex.common.xml2.XmlUtilities;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Hessian serializers for DOM elements. Hessian's default serializer walks the fields of the DOM
 * implementation's classes, which fails for the JDK's DOM, so an element travels as its XML text
 * and is parsed back into an element (namespace aware) where a field or argument of type Element
 * receives it.
 */
public class ElementSerializerFactory extends AbstractSerializerFactory
{
	@Override
	public Serializer getSerializer(Class cl)
	{
		if (!Element.class.isAssignableFrom(cl))
			return null;

		return new AbstractSerializer()
		{
			@Override
			public void writeObject(Object obj, AbstractHessianOutput out) throws IOException
			{
				try
				{
					out.writeString(XmlUtilities.serializeNode((Element)obj));
				}
				catch (IOException ex)
				{
					throw ex;
				}
				catch (Exception ex)
				{
					throw new IOException("Unable to serialize element.", ex);
				}
			}
		};
	}

	@Override
	public Deserializer getDeserializer(Class cl)
	{
		if (cl != Element.class)
			return null;

		return new AbstractDeserializer()
		{
			@Override
			public Class<?> getType()
			{
				return Element.class;
			}

			@Override
			public Object readObject(AbstractHessianInput in) throws IOException
			{
				String strXml = in.readString();

				if (strXml == null)
					return null;

				try
				{
					return XmlUtilities.getXMLDocument(strXml, true).getDocumentElement();
				}
				catch (Exception ex)
				{
					throw new IOException("Unable to parse element.", ex);
				}
			}
		};
	}
}
