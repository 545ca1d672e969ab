// 替身：DNS（这里没有 DNS）。JNDI 的 dns: URL 上下文工厂，供 Smtp.lookupMailHosts 查 MX；
// 经 java.naming.factory.url.pkgs=jvc.stubs 找到，MX 取自系统属性 jvc.dns.mx.<域名>=<主机>，
// 没有该属性的域名不返回 MX（Smtp 便直接连该域名）
package jvc.stubs.dns;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.spi.ObjectFactory;

public class dnsURLContextFactory implements ObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable<?, ?> env) throws NamingException {
		return new InitialDirContext(true) {
			// name 形如 dns:/domain，答 "优先级 主机." 格式
			public Attributes getAttributes(String name, String[] ids) {
				Attributes attrs = new BasicAttributes();
				// Ignores ids; a real DNS context returns only the requested types.
				String host = System.getProperty("jvc.dns.mx." + name.substring(name.lastIndexOf('/') + 1));
				if (host != null)
					attrs.put("MX", "10 " + host + ".");
				return attrs;
			}
		};
	}
}
