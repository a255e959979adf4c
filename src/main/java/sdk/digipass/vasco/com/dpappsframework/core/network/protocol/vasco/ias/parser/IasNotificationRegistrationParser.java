/*
 * Adds no keys of its own; newParser returns a parser of this type configured exactly as
 * IasParser.copyTo sets it.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.parser;

public class IasNotificationRegistrationParser extends IasParser
{

    protected void copyTo(IasNotificationRegistrationParser p)
    {
        super.copyTo(p);
    }

    @Override
    protected IasNotificationRegistrationParser newParser()
    {
        IasNotificationRegistrationParser parser = new IasNotificationRegistrationParser();
        copyTo(parser);
        return parser;
    }
}
