/*
 * Sends one plain-text message straight to a recipient domain's mail exchanger on port 25, with no
 * relay in between. Send takes each listed address in turn, resolves its domain's hosts through
 * lookupMailHosts and connects to the first one. It then runs HELO, MAIL FROM, one RCPT TO for
 * every listed recipient, DATA with headers and body, and QUIT through the static send and
 * response helpers. From and at least one recipient must be set before Send is called. The first
 * attempt that finishes without an exception ends the loop.
 */
package jvc.util.net.mail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeUtility;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

import jvc.util.log.Logger;

/**
 * 简单的SMTP发送类：使用JNDI查找收件域名的MX记录，直接连接其25端口发送邮件。
 */
public class Smtp {
  private static Logger logger = Logger.getLogger(Smtp.class.getName());

  /**
   * CRLF ends every command and header line, as SMTP requires.
   */
  private static String END_FLAG = "\r\n";

  private String From;

  private String Title;

  private String Body;

  // 收件人列表
  private List ToList = new ArrayList();

  public Smtp() {
  }

  public boolean Send() {
    boolean result = false;

    if (ToList.size() == 0)
      return result;

    if (From == null)
      return result;

    // 依次尝试收件人列表的成员，第一次发送成功即返回

    for (int i = 0; i < ToList.size(); i++) {
      String To = String.valueOf(ToList.get(i));
      // The domain is the text after the first '@'; with no '@', indexOf gives -1 and the whole
      // address is used, so "bob" yields "bob".
      String host = To.substring(To.indexOf("@") + 1, To.length());
      Socket socket = null;

      try {

        //查找域名的MX
        String[] mailHosts = lookupMailHosts(host);
        // lookupMailHosts falls back to the domain itself when no MX record exists, so these
        // checks end the whole Send rather than moving on to the next address.
        if (mailHosts == null)
          return false;
        if (mailHosts.length == 0)
          return false;

        //取第一个Mail服务器
        String mx = mailHosts[0];
        System.out.println(mx);

        InetAddress addr = InetAddress.getByName(mx);
        System.out.println(addr.getHostAddress());

        socket = new Socket(addr, 25);

        // 开流
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();

        //显示Socket的欢迎信息 220  
        String re = response(in);

        //分析返回的第一个域名做HELO命令的参数  
        String heloMsg = host;
        // A greeting such as "220 mx.example ESMTP" splits into "220", "mx.example", "ESMTP", so
        // HELO sends "mx.example"; otherwise the recipient domain is used.
        if (re.length() > 0) {
          String[] r = re.split("\\s+");
          if (r.length > 1) {
            heloMsg = r[1];
          }
        }

        //HELO命令认证  
        send("HELO " + heloMsg + END_FLAG, out);
        // Replies are read only to keep the dialogue in step; their codes are not checked.
        response(in);

        //设置发件人 250  
        send("MAIL FROM: <" + From + ">" + END_FLAG, out);
        response(in);

        // 为每个接收人发送RCPT命令
        for (int ii = 0; ii < this.ToList.size(); ii++) {
          send("RCPT TO: <" + String.valueOf(this.ToList.get(ii)) + ">" + END_FLAG, out);
          response(in);
        }

        //准备邮件内容等等  
        send("DATA" + END_FLAG, out);
        response(in);

        //以邮箱名称作为邮件的开头  
        send("From: <" + From + ">" + END_FLAG, out);

        send("To: <" + To + ">" + END_FLAG, out);
        // encodeText turns a non-ASCII subject into a MIME encoded word so it stays valid header
        // text.
        send("Subject: " +javax.mail.internet.MimeUtility.encodeText(Title) + END_FLAG, out);
        // The platform default charset is named here, which matches the charset send uses through
        // getBytes.
        send("Content-Type: text/plain; charset=" + java.nio.charset.Charset.defaultCharset() + END_FLAG, out);
        // The Content-Type line already ended with CRLF, so this adds blank lines that end the
        // header block before the body.
        send(END_FLAG + END_FLAG, out);
        send(Body + END_FLAG, out);
        // 以单独一行的 "." 结束邮件内容
        send(END_FLAG + "." + END_FLAG, out);

        // 服务器以250接受邮件
        result = response(in).startsWith("250");

        //退出，邮件已被接受且返回221表示成功  
        send("QUIT" + END_FLAG, out);
        // true only if the data got 250 and QUIT got 221; a reply shorter than three characters
        // throws and falls into the catch, which moves to the next address.
        result = response(in).substring(0, 3).equals("221") && result;

        in.close();
        out.close();
        socket.close();
        return result;
      }
      catch (Exception e) {
        // After a failure the socket is closed and the loop tries the next recipient's domain.
        e.printStackTrace();
        try {
          if (socket != null)
            socket.close();
        }
        catch (Exception closeException) {
        }
      }

    }
    return false;
  }

  /**
   * 查找域名的MX
   * 
   * @param domainName
   *          String
   * @return String[]
   * @throws NamingException
   */
  static String[] lookupMailHosts(String domainName) throws NamingException {
    InitialDirContext iDirC = new InitialDirContext();
    // The "dns:/" name makes JNDI use its DNS provider and fetch only the MX attribute.
    Attributes attributes = iDirC.getAttributes("dns:/" + domainName, new String[] { "MX"
    });
    iDirC.close();
    Attribute attributeMX = attributes.get("MX");
    if (attributeMX == null) {
      // With no MX record the domain itself is used as the mail host.
      return (new String[] { domainName
      });
    }
    String[][] mxRecords = new String[attributeMX.size()][2];
    for (int i = 0; i < attributeMX.size(); i++) {
      // Each record such as "10 mx.example." splits into a priority and a host name.
      mxRecords[i] = (("" + attributeMX.get(i)).split("\\s+"));
    }
    // 按优先级排序，数值小的优先
    java.util.Arrays.sort(mxRecords, java.util.Comparator.comparingInt(p -> Integer.parseInt(p[0])));
    String[] sortedHostNames = new String[mxRecords.length];
    for (int i = 0; i < mxRecords.length; i++) {
      // The trailing root dot is dropped, so "mx.example." becomes "mx.example".
      sortedHostNames[i] = mxRecords[i][1].endsWith(".") ? mxRecords[i][1].substring(0, mxRecords[i][1].length() - 1) : mxRecords[i][1];
    }
    return sortedHostNames;
  }

  public static String response(InputStream in) throws Exception {
    byte[] buffer = new byte[1024];
    // One read of up to 1024 bytes; a reply may arrive split or merged, and end of stream (n is
    // -1) returns "".
    int n = in.read(buffer);
    if (n > 0) {
      String s = new String(buffer, 0, n);
      logger.info(s);
      return s;
    }
    return "";
  }

  public static void send(String message, OutputStream out) throws Exception {
    byte[] buffer = message.getBytes();
    logger.info(message);
    out.write(buffer);
    out.flush();
  }

  /**
   * getBody
   * 
   * @return String
   */
  public String getBody() {
    return Body;
  }

  /**
   * setBody
   * 
   * @param body
   *          String
   */
  public void setBody(String body) {
    this.Body = body;
  }

  /**
   * getFrom
   * 
   * @return String
   */
  public String getFrom() {
    return From;
  }

  /**
   * setFrom
   * 
   * @param from
   *          String
   */
  public void setFrom(String from) {
    this.From = from;
  }

  /**
   * getTitle
   * 
   * @return String
   */
  public String getTitle() {
    return Title;
  }

  /**
   * setTitle
   * 
   * @param title
   *          String
   */
  public void setTitle(String title) {
    this.Title = title;
  }

  public void addTo(String To) {
    ToList.add(To);
  }

  public static void main(String[] args) throws Exception {

    Smtp smtp = new Smtp();
    smtp.setFrom("sender@mail.example");
    smtp.addTo("receiver@mail.example");
    smtp.setTitle("smtp发送测试");
    String body = "不错，很好！<a href='http://www.site.example'></a>\n不错，很好！";
    smtp.setBody(body);
    System.out.println(smtp.Send());

  }

}
