/*
 * Serves one inbound SMTP client on its own thread and stores accepted mail for local users in the
 * database. The constructor wraps the socket streams. run sends a 220 greeting, then reads command
 * lines, gathering recipients from RCPT and clearing them on MAIL, HELO and RSET. DATA collects
 * lines until a lone "." and passes the text to writeMsg. For each recipient, writeMsg parses the
 * text as a MIME message, skips addresses outside the configured domain or with no matching
 * jvc_user row, saves attachments and inserts a jvc_email row. main accepts a single connection on
 * port 25 and starts it.
 */
package jvc.util.net.mail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import jvc.util.AppUtils;
import jvc.util.db.MyDB;
import jvc.util.db.sequence.UUIDGenerator;
import jvc.util.log.Logger;

/**
 * SMTP接收服务的连接处理类
 */

final public class SmtpConnection extends Thread {

  // The SMTP client socket

  private Socket ivClient;

  // The SMTP client socket InputStream wrapper

  private BufferedReader ivInStream;

  // The SMTP client socket OutputStream wrapper

  private PrintWriter ivOutStream;

  // 收件人地址列表
  private java.util.Vector ivRecipients;

  /**
   * Logs each received command line at debug level.
   */
  private static Logger logger = Logger.getLogger(SmtpConnection.class.getName());

  /**
   * 为客户端连接建立输入输出流，失败时关闭连接
   */

  public SmtpConnection(Socket client) {
    try {
      // The recipient vector is created before the streams, so it exists even when stream setup
      // fails.
      setRecipients(new Vector());
      setSocket(client);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // If either stream cannot be opened, the socket is closed and the missing streams stay null.
    try {
      setInputStream(new BufferedReader(new InputStreamReader(getSocket().getInputStream())));
      setOutputStream(new PrintWriter(new OutputStreamWriter(getSocket().getOutputStream())));
    }
    catch (Exception throwable) {
      handleException(throwable);
      try {
        getSocket().close();
      }
      catch (Exception closeException) {
      }
    }
  }

  /*
   * 实现 DATA 数据传送命令：将传输的行存放在StringBuffer内，直到收到单独一行 "." 后保存邮件
   */

  public final void cmdDATA() {
    // Code 354 tells the client to start sending message lines.
    this.println("354 send the mail data, end with .");
    java.lang.StringBuffer body = new java.lang.StringBuffer();
    while (true) {
      try {
        // readLine strips the line terminator and each line is re-appended with "\n", so CRLF
        // input is stored with LF; a disconnect returns null, equals throws, and the catch ends
        // DATA.
        String sLine = (this.getInputStream().readLine());
        if (sLine.equals(".")) {
          // 250 when writeMsg reports success, 451 when it caught an exception.
          this.println(writeMsg(body.toString()) ? "250 OK" : "451 local error in processing");
          return;
        }
        else {
          body.append(sLine + "\n");
        }
      }
      catch (Exception e) {
        this.handleException(e);
        return;
      }
    }
  }

  private final String getDomain() {
    // The property value is compared with the lowercased recipient domain in writeMsg.
    return AppUtils.getProperty("jvc.mailserver.stmp.domain");
  }

  private final BufferedReader getInputStream() {
    return ivInStream;
  }

  private final PrintWriter getOutputStream() {
    return ivOutStream;
  }

  private final Socket getSocket() {
    return ivClient;
  }

  private final Vector getRecipients() {
    return ivRecipients;
  }

  private final void handleException(Throwable throwable) {
    this.writeErrorMsg(throwable.toString());
  }

  private final void println(String line) {
    PrintWriter o = this.getOutputStream();
    o.println(line);
    // Flushing after each reply lets the client see it before the server blocks on the next read.
    o.flush();
  }

  public final void run() {
    String line;
    StringTokenizer t;
    String command;

    // Send opening line

    this.println("220 Java SMTP Server MailSrv ready.");
    // Loop handling commands until client disconnects

    for (;;) {
      try {
        line = this.getInputStream().readLine();

        logger.debug("Mail服务收到消息:" + line);
        // Check for EOF (client disconnected)
        if (line == null)
          break;
      }
      catch (Exception e) {
        System.out.println(this.getSocket() + ": " + e.toString());
        break;
      }
      // Tokens split on spaces or semicolons and the first is uppercased, so "mail from:" matches
      // MAIL; a blank line makes nextToken throw and is skipped without a reply.
      t = new StringTokenizer(line, " ;");
      try {
        command = t.nextToken().toUpperCase();
      }
      catch (Exception e) {
        continue;
      }

      // Process commands

      if (command.compareTo("DATA") == 0) {
        this.cmdDATA();
      }
      else if (command.compareTo("RCPT") == 0) { // RCPT TO: <address>，也接受不带尖括号的地址
        int start = line.lastIndexOf('<');
        this.getRecipients().addElement(line.substring(start < 0 ? line.indexOf(':') + 1 : start).trim());
        this.println("250 ok");
      }
      else if (command.compareTo("MAIL") == 0) {
        // MAIL starts a new transaction by dropping earlier recipients; the sender address is not
        // kept.
        this.getRecipients().removeAllElements();

        this.println("250 ok");
      }

      else if (command.compareTo("VRFY") == 0) {

        this.println("502  VRFY is not supported");
      }
      else if (command.compareTo("HELO") == 0) {
        this.getRecipients().removeAllElements();
        this.println("250 MailSrv");
      }
      else if (command.compareTo("EHLO") == 0) {
        // Unlike HELO, EHLO leaves the recipient list as it is.
        this.println("250 jvc ESMTP Sendmail ");
      }
      else if (command.compareTo("RSET") == 0) {
        this.getRecipients().removeAllElements();
        this.println("250 MailSrv");
      }
      else if (command.compareTo("NOOP") == 0) {
        this.println("250 OK");
      }
      else if (command.compareTo("QUIT") == 0) {
        this.println("221 Service closing transmission channel");
        break;
      }

      else {
        this.println("-Err unknown command.");
        System.out.println("Unknown command: " + command);
      }
    }
    try {
      // The socket is closed on every exit from the loop, whether QUIT, end of stream or a read
      // error.
      this.getSocket().close();
    }
    catch (Exception throwable) {
      this.handleException(throwable);
    }
  }

  private final void setInputStream(BufferedReader in) {
    ivInStream = in;
  }

  private final void setOutputStream(PrintWriter out) {
    ivOutStream = out;
  }

  private final void setSocket(Socket client) {
    ivClient = client;
  }

  private final void setRecipients(Vector vector) {
    ivRecipients = vector;
  }

  private final void writeErrorMsg(String text) {
  }

  // 保存出错时返回false
  private final boolean writeMsg(String text) {
    // One database handle serves all recipients and is closed after the loop, including after an
    // exception.
    MyDB db = new MyDB(false);
    boolean saved = true;
    // Any exception stops processing the remaining recipients and makes writeMsg return false.
    try {
      // 非本域的收件人地址，以分号分隔
      String nodomain=null;
      
      for ( int i = 0; i < this.getRecipients().size(); i++) {
        
        String toaddress=(String) this.getRecipients().elementAt(i);
        
        StringTokenizer st = new StringTokenizer(toaddress,"<@>");
        String to= st.nextToken();
        
        String domain=st.nextToken();
        
        Session ses = Session.getInstance(new java.util.Properties(), null);
        
        InputStream stream =  new ByteArrayInputStream(text.getBytes());
        
        // The same text is parsed again into a fresh MimeMessage for each recipient.
        MimeMessage mimemsg = new MimeMessage(ses, stream);
        
        Prasemimemessage em = new Prasemimemessage(mimemsg);
        em.getmailcontent(mimemsg);
        
        System.out.println(getDomain()+"|"+domain.toLowerCase());
        
        if(!getDomain().equals(domain.toLowerCase())){
          if (nodomain != null) {
            nodomain = nodomain + toaddress + ";";
          }
          else {
            nodomain = toaddress + ";";
          }
          continue;
        }
        db.check();
        
        // 只为存在的本地用户保存邮件
        db.prepareStatement("select * from jvc_user where userid=?");
        db.setString(1, to);
        ResultSet rs=db.executeQuery();
        // A recipient with no jvc_user row is skipped without failing the save.
        if(!rs.next())
          continue;
        
        // A new UUID both keys the row and names the attachment folder under AppPath/email_files/.
        String EmailID=String.valueOf(new UUIDGenerator().generate());
        em.setattachpath(AppUtils.AppPath+"/email_files/"+EmailID+"/");
        em.saveattachment(mimemsg);

        db.prepareStatement("insert into jvc_email (EmailID,UserID,Sender,Title,Content,ReceiveDateTime,Readed,AttachFiles)values(?,?,?,?,?,?,0,?)");
        db.setString(1, EmailID);
        db.setString(2, to);
        db.setString(3, em.getfrom());
        db.setString(4, em.getsubject());
        db.setString(5, javax.mail.internet.MimeUtility.decodeText(em.getbodytext()));
        db.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
        // The AttachFiles column receives the attachment count, and Readed is always inserted as
        // 0.
        db.setInt(7, em.getAttachFilesCount());
        db.executeUpdate();
      }

    }
    catch(Exception e){
      e.printStackTrace();
      saved = false;
    }
    db.close();
    return saved;
  }

  public static void main(String[] args) throws Exception {

    int SMTP_PORT = 25;
    // Exactly one connection is accepted, then main returns while the connection thread keeps
    // running.
    new SmtpConnection(new java.net.ServerSocket(SMTP_PORT).accept()).start();

  }

}
