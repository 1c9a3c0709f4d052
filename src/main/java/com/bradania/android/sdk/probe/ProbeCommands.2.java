/*
 * Runs the system ping or ping6 program as a child process and turns its text output into a Ping
 * model or a plain string, and times raw TCP connects with java.net.Socket. getPing and getPingMtu
 * follow the same steps: build a command line, exec it, poll exitValue until the process exits or
 * the deadline passes, read stdout, then read stderr, then destroy the process. getTcpPing parses
 * a "|"-separated key=value query, resolves the host through getFirstHostIp, calls tcpConnectTime
 * once per attempt, and encodes the per-attempt times plus packet and RTT statistics into one
 * "|"-separated string. Caught exceptions are logged through EDebug and folded into the returned
 * value rather than rethrown.
 */
package com.bradania.android.sdk.probe;
import android.telephony.PhoneStateListener;
import com.bradania.android.sdk.Models.Probe.Ping;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.location.NetworkUtils;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

// Ping and TCP connect probes, including the parsing of ping output and the timing of TCP connections.
public class ProbeCommands {
    static PhoneStateListener phoneStateListener;

  /**
   * Runs the system ping (or ping6) and parses its text output into a Ping. timeout, deadline and
   * interval are in milliseconds. No exception leaves this method: messages are appended to Error
   * with ";" and the raw stdout goes to Result.
   */
  public static Ping getPing(String sHostname, InetAddress addrDest, int count, int timeout, int deadline, double interval, int ttl, int sizeBytes, boolean resolve, boolean ipv6) {
      int packetsOutOfOrder;
      Ping result = new Ping();
      // error and log start from the Ping's own Error and Result values and are written back only
      // at the end, so text gathered before an outer exception is still kept.
      String error = result.Error;
      String log = result.Result;
      // Integer division truncates to whole seconds: a timeout of 2500 becomes 2, and anything
      // under 1000 becomes 0.
      int timeoutSec = timeout / 1000;
      int deadlineSec = deadline / 1000;
      double intervalSec = interval / 1000.0d;
      // The interval is in seconds here and has a floor of 0.2, so a requested 100 ms becomes 0.2
      // s.
      if (intervalSec < 0.2d) {
          intervalSec = 0.2d;
      }
      Process process = null;
      try {
          // -n is added only when resolve is false, and -s is left out for 56 bytes, which is
          // ping's default payload. Example: count 3, interval 1000, resolve false, size 56, ttl
          // 64, deadline 10000, timeout 2000 gives "ping -c 3 -i 1.0 -n -t 64 -w 10 -W 2 -v host".
          String cmd = "ping -c " + count + " -i " + intervalSec + (resolve ? "" : " -n") + (sizeBytes == 56 ? "" : " -s " + sizeBytes) + " -t " + ttl + " -w " + deadlineSec + " -W " + timeoutSec + " -v " + sHostname;
          // ping6 is used when ipv6 is forced or addrDest's runtime class is exactly Inet6Address.
          // The command still targets sHostname, not addrDest.
          if (ipv6 || (addrDest != null && addrDest.getClass() == Inet6Address.class)) {
              cmd = "ping6 -c " + count + " -i " + intervalSec + (resolve ? "" : " -n") + (sizeBytes == 56 ? "" : " -s " + sizeBytes) + " -t " + ttl + " -w " + deadlineSec + " -W " + timeoutSec + " -v " + sHostname;
          }
          EDebug.l("ProbeCommands:GetPing: %s", cmd);

          // exec(String) splits the command on whitespace, so each option and the hostname become
          // separate arguments.
          process = Runtime.getRuntime().exec(cmd);

          EDebug.l("Ping process after exec()");

          // exitValue() throws while the process is still running. This polls every 100 ms until
          // it exits or deadlineSec has passed. Output is read afterwards either way, and readLine
          // blocks until ping closes stdout.
          long timeToWait = System.currentTimeMillis() + (deadlineSec * 1000);
          while (System.currentTimeMillis() < timeToWait) {
              try {
                  process.exitValue();
                  break;
              } catch (Throwable th) {
                  NetworkUtils.sleep(100L);
              }
          }

          BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
          EDebug.l("Ping process after process.getInputStream()");
          // Collects icmp_seq numbers in arrival order; they are compared against the expected
          // sequence after all output is read.
          List<Integer> seq = new ArrayList<>();

          while (true) {
              String line = buf.readLine();
              if (line == null) {
                  break;
              }
              try {
                  // Header form "PING host (addr) 56(84) bytes of data.": token 1 is the hostname
                  // and token 2 the address with its parentheses stripped.
                  if (line.startsWith("PING ") && line.endsWith(" bytes of data.")) {
                      String[] tokens = line.split("\\s+");
                      if (tokens.length > 2) {
                          result.Hostname = tokens[1];
                          result.Address = NetworkUtils.stripChars(tokens[2], "()");
                      }
                  }

                  if (line.contains("icmp_seq=")) {
                      // The offset 9 is the length of "icmp_seq=", and the number ends at the next
                      // space: "icmp_seq=3 ttl=57" yields 3. With no following space, substring
                      // throws into the per-line catch.
                      String seqText = line.substring(line.indexOf("icmp_seq=") + 9);
                      seq.add(Integer.parseInt(seqText.substring(0, seqText.indexOf(" "))));
                  }
                  // Alternate header form where token 1 holds "host(addr)" as one token, so it is
                  // cut at the parentheses.
                  if (line.startsWith("PING ") && line.endsWith(" data bytes")) {
                      String[] tokens = line.split("\\s+");
                      if (tokens.length > 2) {
                          result.Hostname = tokens[1].substring(0, tokens[1].indexOf("("));
                          result.Address = tokens[1].substring(tokens[1].indexOf("(") + 1, tokens[1].indexOf(")"));
                      }
                  } else if (line.startsWith("From ") && line.endsWith(" Time to live exceeded")) {
                      String[] tokens = line.split("\\s+");
                      if (tokens.length == 8) {
                          result.ReplyHostname = tokens[1];
                          result.ReplyAddress = NetworkUtils.stripChars(tokens[2], "():");
                      } else if (tokens.length == 7) {
                          result.ReplyAddress = NetworkUtils.stripChars(tokens[1], "():");
                          if (resolve) {
                              result.ReplyHostname = InetAddress.getByName(result.ReplyAddress).getCanonicalHostName();
                          }
                      }
                      // A text marker takes the place of a time in Times, while PingTimes gets
                      // nothing for this reply.
                      result.Times.add("TtlExpired");
                      result.Status = "TTL";
                  } else if (line.startsWith("From ") && line.endsWith(" Destination Host Unreachable")) {
                      // Unreachable replies only add a marker and leave Status unchanged.
                      result.Times.add("DestinationHostUnreachable");
                  } else if (!line.contains(" bytes from ")) {
                      if (line.contains(" packets transmitted, ")) {
                          // "3 packets transmitted, 3 received, 0% packet loss, time 2003ms" split
                          // on commas gives Sent=3 and Received=3; the other parts are ignored.
                          for (String parts : line.split(Pattern.quote(","))) {
                              if (parts.contains(" packets transmitted")) {
                                  result.Sent = Integer.parseInt(parts.trim().replace(" packets transmitted", ""));
                              } else if (parts.contains(" received")) {
                                  result.Received = Integer.parseInt(parts.trim().replace(" received", ""));
                              }
                          }
                      } else if (line.startsWith("rtt min/avg/max/mdev = ")) {
                          // For "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms", Statistics keeps
                          // "1.2/3.4/5.6/0.7 ms", and the last field is cut at the space to drop
                          // the unit.
                          String[] sides = line.split(" = ");
                          if (sides.length == 2) {
                              result.Statistics = sides[1];
                              String[] stats = sides[1].split("/");
                              if (stats.length == 4) {
                                  result.MinPing = Double.parseDouble(stats[0]);
                                  result.AveragePing = Double.parseDouble(stats[1]);
                                  result.MaxPing = Double.parseDouble(stats[2]);
                                  result.StandardDeviation = Double.parseDouble(stats[3].split(Pattern.quote(" "))[0]);
                              }
                          }
                      }
                  } else {
                      // "64 bytes from name (addr): icmp_seq=1 ttl=57 time=12.3 ms" has 9 tokens:
                      // name at 3, address at 4, ttl at 6, time at 7. Eight-token lines ending in
                      // "(truncated)" are read with the same indexes.
                      String[] data = line.split("\\s+");
                      if (data.length == 9 || (data.length == 8 && line.endsWith("(truncated)"))) {
                          result.ReplyHostname = data[3];
                          result.ReplyAddress = NetworkUtils.stripChars(data[4], "():");
                          if (line.contains(" time=")) {
                              // RTTL ends up holding the ttl of the last reply parsed. Each reply
                              // adds its time both as text to Times and as a number to PingTimes.
                              result.RTTL = data[6].split("=")[1];
                              result.Times.add(data[7].split("=")[1]);
                              result.PingTimes.add(Double.valueOf(Double.parseDouble(data[7].split("=")[1])));
                          }
                      } else {
                          // Without a name, "64 bytes from addr: icmp_seq=1 ttl=57 time=12.3 ms"
                          // has 8 tokens, so every index shifts down by one.
                          if (data.length == 8) {
                              result.ReplyAddress = NetworkUtils.stripChars(data[3], "():");
                              if (resolve) {
                                  result.ReplyHostname = InetAddress.getByName(result.ReplyAddress).getCanonicalHostName();
                              }
                              if (line.contains(" time=")) {
                                  result.RTTL = data[5].split("=")[1];
                                  result.Times.add(data[6].split("=")[1]);
                                  result.PingTimes.add(Double.valueOf(Double.parseDouble(data[6].split("=")[1])));
                              }
                          }
                      }
                      // Set for every " bytes from " line, even one whose token count matched
                      // neither layout.
                      result.Status = "OK";
                  }
                  // Runs after every line and clears the hostname when it just repeats the
                  // address, as happens when a reverse lookup returns the numeric form.
                  if (result.ReplyHostname.equals(result.ReplyAddress)) {
                      result.ReplyHostname = "";
                  }
              } catch (Throwable th2) {
                  // One bad line, such as an unexpected number format, is recorded here and
                  // parsing moves on; the line is still appended to the log below.
                  error = error + th2.getMessage() + ";";
                  EDebug.l(th2, "ProbeCommands:GetPing");
              }

              log = log + line + "\n";
          }
          buf.close();
          // Counts jumps in the sequence. For 1,2,4,3: at 4 a break is counted and expected
          // becomes 5; at 3 another break is counted and expected becomes 4; breaks = 2.
          int breaks = 0;
          int expected = 1;
          for (Integer num : seq) {
              if (num.intValue() != expected) {
                  breaks++;
                  expected = num.intValue();
              }
              expected++;
          }
          // Caps Sent at the requested count so the loss figure cannot exceed what was asked for.
          if (result.Sent > count) {
              result.Sent = count;
          }
          // A lost packet also causes a jump, so the losses are subtracted from breaks, with a
          // floor of 0. For seq 1,2,4 with Sent 4 and Received 3: breaks 1, loss 1, out of order
          // 0.
          if (breaks - Math.abs(result.Sent - result.Received) < 0) {
              packetsOutOfOrder = 0;
          } else {
              packetsOutOfOrder = breaks - Math.abs(result.Sent - result.Received);
          }
          result.outOfOrderCount = packetsOutOfOrder;
          // Percentage of the requested count: 1 out of order plus 1 lost with count 4 gives 50.0.
          // With count 0 the double division gives NaN or Infinity instead of throwing.
          result.packetDiscard = (packetsOutOfOrder + Math.abs(result.Sent - result.Received)) * 100.0d / count;
          // stderr is read only after stdout is exhausted, and its lines are added to error one
          // per line.
          BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
          while (true) {
              String errorLine = errorReader.readLine();
              if (errorLine == null) {
                  break;
              }
              EDebug.l("ProbeCommands:PING:ERROR: %s", errorLine);
              error = error + errorLine + "\n";
          }
          errorReader.close();
          process.destroy();
          EDebug.l("Ping process after process.destroy()");

      } catch (Throwable th3) {
          error = error + th3.getMessage() + ";";
          EDebug.l(th3, "ProbeCommands:GetPing");
      }
      // Reached on both the success and exception paths, so Result and Error always reflect what
      // was gathered.
      result.Result = log;
      result.Error = error;
      return result;
  }

  /**
   * Probes the path MTU with one 65500-byte ping sent with -M do, which forbids fragmentation, and
   * returns the reported MTU as text, or "" if none is found. The timeout and deadline are
   * truncated to whole seconds as in getPing.
   */
  public static String getPingMtu(String sHostname, InetAddress addrDest, int timeout, int deadline, boolean ipv6) {
      Process process;
      String mtu = "";
      int timeoutSec = timeout / 1000;
      int deadlineSec = deadline / 1000;
      try {
          String cmd = "ping -c 1 -s 65500 -M do -w " + deadlineSec + " -W " + timeoutSec + " -v " + sHostname;
          if (ipv6 || (addrDest != null && addrDest.getClass() == Inet6Address.class)) {
              cmd = "ping6 -c 1 -s 65500 -M do -w " + deadlineSec + " -W " + timeoutSec + " -v " + sHostname;
          }
          EDebug.l("ProbeCommands:GetPingMTU: %s", cmd);
          process = Runtime.getRuntime().exec(cmd);
          // Same bounded exit polling as getPing, except that each failed exitValue attempt is
          // also logged.
          long time_to_wait = System.currentTimeMillis() + (deadlineSec * 1000);
          while (System.currentTimeMillis() < time_to_wait) {
              try {
                  EDebug.l("process exit value -> " + process.exitValue());
                  break;
              } catch (Throwable e) {
                  EDebug.l("@ Ping process error -> " + e.getMessage());
                  NetworkUtils.sleep(100L);
              }
          }
          BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
          while (true) {
              String line = buf.readLine();
              if (line == null) {
                  break;
              }
              try {
                  // For a line like "From addr icmp_seq=1 Frag needed and DF set (mtu = 1500)",
                  // the last token "1500)" loses its ")" and gives "1500". If several lines match,
                  // the last one wins.
                  if (line.startsWith("From ") && line.contains(" Frag needed and DF set") && line.endsWith(")")) {
                      String[] data = line.split("\\s+");
                      mtu = NetworkUtils.stripChars(data[data.length - 1], ")");
                  }
              } catch (Exception e2) {
                  EDebug.l(e2, "ProbeCommands:GetPingMTU");
              }
          }
          buf.close();
          // stderr is checked only when stdout gave no value. A line whose last token reads like
          // "mtu=1400)" gives "1400".
          if (mtu.isEmpty()) {
              BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
              while (true) {
                  String errorLine = errorReader.readLine();
                  if (errorLine == null) {
                      break;
                  }
                  EDebug.l("ProbeCommands:PING:LINE:ERROR: %s", errorLine);
                  if (errorLine.contains("mtu=")) {
                      String[] tokens = errorLine.split("\\s+");
                      mtu = NetworkUtils.stripChars(tokens[tokens.length - 1], ")").replace("mtu=", "");
                  }
              }
              errorReader.close();
          }
          process.destroy();
      } catch (Exception e3) {
          // On failure, whatever mtu was found before the exception, possibly "", is returned.
          EDebug.l(e3, "ProbeCommands:GetPingMTU");
      }
      return mtu;
  }

  /**
   * Parses a query like "host=example.com|port=443|count=2"; unknown keys are ignored and missing
   * keys keep the defaults above. ipv4only and ipv6only set each other to the opposite value, so
   * whichever appears last decides, and "ipv4only=0" alone turns ipv6Only on.
   */
  public static String getTcpPing(String query) {
      String result = "";
      String host = "";
      int port = 80, timeout = 5000, count = 3, sleep = 1000, ttl = 0;
      boolean resolve = false, ipv4Only = false, ipv6Only = false;
      try {
          for (String keyval : query.split(Pattern.quote("|"))) {
              if (keyval.startsWith("host=")) {
                  host = keyval.substring(5);
              } else if (keyval.startsWith("port=")) {
                  port = Integer.parseInt(keyval.substring(5));
              } else if (keyval.startsWith("count=")) {
                  count = Integer.parseInt(keyval.substring(6));
              } else if (keyval.startsWith("timeout=")) {
                  timeout = Integer.parseInt(keyval.substring(8));
              } else if (keyval.startsWith("sleep=")) {
                  sleep = Integer.parseInt(keyval.substring(6));
              } else if (keyval.startsWith("ttl=")) {
                  ttl = Integer.parseInt(keyval.substring(4));
              } else if (keyval.startsWith("resolve=")) {
                  resolve = keyval.substring(8).equals("1");
              } else if (keyval.startsWith("ipv4only=")) {
                  ipv4Only = keyval.substring(9).equals("1");
                  ipv6Only = !ipv4Only;
              } else if (keyval.startsWith("ipv6only=")) {
                  ipv6Only = keyval.substring(9).equals("1");
                  ipv4Only = !ipv6Only;
              }
          }
          // Rejects ports outside 0..65535 before any lookup; port 0 passes this check.
          if (port < 0 || port > 65535) {
              return "|ERROR:port=" + port;
          }
          String host_ip = getFirstHostIp(host, ipv4Only, ipv6Only);
          // An empty value or an "|ERROR=" value from getFirstHostIp is returned to the caller
          // unchanged.
          if (host_ip.isEmpty() || host_ip.startsWith("|ERROR=")) {
              return host_ip;
          }
          // When host is already the IP literal, the hostname comes from a reverse lookup;
          // otherwise the given name is kept.
          result = "ip=" + host_ip + "|hostname=" + (host_ip.equals(host) ? InetAddress.getByName(host_ip).getCanonicalHostName() : host);
          InetAddress destAddr = InetAddress.getByName(host_ip);
          // Holds only the numeric times of successful connects; failed attempts appear only in
          // the result text.
          List<Long> times = new Vector<>(count);
          result = result + "|result=";
          Ping pingStats = new Ping();
          int sent = 0;
          int recv = 0;
          int i = 0;
          // A count of 0 or less skips the loop, so sent stays 0 and both statistics fields become
          // dashes.
          while (i < count) {
              sent++;
              String time = tcpConnectTime(destAddr, port, timeout);
              // Any CONNECTED or TIMEOUT flag, or an "ERROR:" prefix, counts the attempt as lost.
              // Its text is still recorded, so flags such as "5003|CONNECTED=0|TIMEOUT=1" put
              // extra "|" separators inside the result field.
              if (time.contains("|CONNECTED") || time.contains("|TIMEOUT") || time.startsWith("ERROR:")) {
                  result = result + time;
              } else {
                  recv++;
                  result = result + time;
                  times.add(Long.valueOf(Long.parseLong(time)));
              }
              // The comma and the sleep come only between attempts, never after the last one.
              if (i < count - 1) {
                  result = result + ",";
                  NetworkUtils.sleep((long) sleep);
              }
              i++;
          }
          if (sent > 0) {
              // Fields are sent, received, lost and loss percent (integer division): 3 sent and 2
              // received give "3,2,1,33".
              result = result + String.format(Locale.US, "|packetStats=%d,%d,%d,%d", Integer.valueOf(sent), Integer.valueOf(recv), Integer.valueOf(sent - recv), Integer.valueOf(((sent - recv) * 100) / sent));
          } else {
              result = result + "|packetStats=-,-,-,-";
          }
          // rttStats holds min, average, max, population standard deviation and spread as a
          // percent of max. The average comes from long division, so it is truncated first. Times
          // 10,20,30 give average 20, deviation sqrt(200/3) ≈ 8 and spread (30-10)*100/30 = 66, so
          // the field is "10,20,30,8,66".
          if (times.size() > 0) {
              long min = times.get(0).longValue();
              long max = times.get(0).longValue();
              long sum = 0;
              for (Long timeLong : times) {
                  long time2 = timeLong.longValue();
                  if (time2 < min) {
                      min = time2;
                  }
                  if (time2 > max) {
                      max = time2;
                  }
                  sum += time2;
              }
              double average = sum / times.size();
              double squaredDeviations = 0.0d;
              for (Long timeLong2 : times) {
                  squaredDeviations += Math.pow(timeLong2.longValue() - average, 2.0d);
              }
              double standardDeviation = Math.sqrt(squaredDeviations / times.size());
              result = result + String.format(Locale.US, "|rttStats=%d,%d,%d,%d,%d", Long.valueOf(min), Long.valueOf((long) average), Long.valueOf(max), Long.valueOf((long) standardDeviation), Long.valueOf(max == 0 ? 0 : ((max - min) * 100) / max));
          } else {
              result = result + "|rttStats=-,-,-,-,-";
          }
          // Multiplies by sent, so failed attempts are included.
          return result + "|bandwidth=" + (sent * 292);
      } catch (Exception e) {
          // Returns whatever was built so far plus the message, for example after a
          // NumberFormatException from a non-numeric port or count value.
          String str = result + "|ERROR=" + e.getMessage();
          EDebug.l(e, "ProbeCommands:GetTCPPing");
          return str;
      }
  }

  /**
   * Returns the elapsed milliseconds of one connect as text, followed by "|CONNECTED=0" when the
   * socket ended up unconnected and "|TIMEOUT=1" when the connect timed out. Other exceptions,
   * such as a refused connection, return "ERROR:" plus the message. A timeout of 0 means the
   * connect waits without limit, as Socket.connect defines.
   */
  public static String tcpConnectTime(InetAddress address, int port, int timeout) {
      try {
          Socket sock = new Socket();
          sock.setTcpNoDelay(true);
          boolean connected = true;
          InetSocketAddress inetSocketAddress = new InetSocketAddress(address, port);
          long start = System.currentTimeMillis();
          try {
              sock.connect(inetSocketAddress, timeout);
          } catch (SocketTimeoutException e) {
              connected = false;
          }
          long time = System.currentTimeMillis() - start;
          boolean isconnected = sock.isConnected();
          sock.close();
          return time + (isconnected ? "" : "|CONNECTED=0") + (connected ? "" : "|TIMEOUT=1");
      } catch (Exception e2) {
          EDebug.l(e2, "ProbeCommands:GetTCPPing");
          return "ERROR:" + e2.getMessage();
      }
  }

}
