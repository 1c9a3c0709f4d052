/*
 * Measures voice-call quality over UDP and returns "|Key=value" pairs. runVoipTestFromParams turns
 * "|"-separated parameters into a host, port, duration and frame size. runTwampSession times three
 * setup exchanges, then starts a sender thread that sends one numbered, timestamped packet every
 * 20 ms. A receiver thread records each reply's round-trip time and sequence number in thread-safe
 * lists and counters. The calling thread sleeps for the call duration plus one second, then
 * derives loss, jitter, ordering runs, delay, stalls and a MOS estimate from them. All three use
 * the static socket.
 */
package com.bradania.android.sdk.probe;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.VoIP.sip.PayloadType;
import com.bradania.android.sdk.VoIP.sip.SipMessage;
import com.bradania.android.sdk.VoIP.sip.SipMessageFactory;
import com.bradania.android.sdk.location.NetworkUtils;
import com.bradania.android.sdk.speedtest.HttpDownloadThread;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class VoipTwampTest {

    /**
     * Opened anew by each runTwampSession call and used by the setup exchange, the sender thread
     * and the receiver thread.
     */
    private static DatagramSocket socket;

    /**
     * Defaults apply to absent keys, and any parsing or session exception returns "|ERROR".
     */
    public static String runVoipTestFromParams(String parameters) {
        try {
            String[] params = parameters.split(Pattern.quote("|"));
            String host = "";
            long duration = 3000;
            int port = 2112;
            long sampleRate = 48000;
            double bitsPerSample = 0.7083;

            for (String param : params) {
                if (param.startsWith("host=")) {
                    host = param.substring(5);
                } else if (param.startsWith("port=")) {
                    port = Integer.parseInt(param.substring(5));
                } else if (param.startsWith("sampleRate=")) {
                    sampleRate = Long.parseLong(param.substring(11));
                } else if (param.startsWith("bitsPerSample=")) {
                    // The bitsPerSample value feeds only the frame size.
                    bitsPerSample = Double.parseDouble(param.substring(14));
                } else if (param.startsWith("callDuration=")) {
                    duration = Long.parseLong(param.substring(13));
                }
            }

            // Payload size of one 20 ms frame
            int frameSize = (int) (sampleRate / 50 * (bitsPerSample / 8.0));

            return runTwampSession(host, duration, port, frameSize);

        } catch (Exception e) {
            return "|ERROR";
        }
    }

    public static String runTwampSession(String host, Long callDuration, Integer recvport, int packetSize) {
        String result = "";

        try {
            // One packet per 20 ms; for example 3000 ms gives 150 packets and a wait of 4000 ms.
            int packetCount = (int) (callDuration / 20);
            long waitTime = callDuration + 1000;

            AtomicInteger packetsSent = new AtomicInteger();
            AtomicInteger packetsReceived = new AtomicInteger();
            List<Integer> sequenceNumbers = new CopyOnWriteArrayList<>();
            List<Long> rttSamples = new CopyOnWriteArrayList<>();

            InetAddress target = InetAddress.getByName(host);
            socket = new DatagramSocket();
            // Each receive blocks for at most 5 s, so a missing reply costs up to 5 s of setup
            // time, and the receiver loop re-checks its deadline at least that often.
            socket.setSoTimeout(5000);

            String fromHeader = "sip:" + PayloadType.randomString(5, 8) + "@voiptest.example";
            String toHeader = "sip:" + PayloadType.randomString(5, 8) + "@voiptest.example;tag=9fxced76sl";
            String branch = "SIP/2.0/UDP random." + PayloadType.randomString(5, 8) + ".domain:" + recvport;
            SipMessage message = SipMessageFactory.create(toHeader, fromHeader, branch);

            // Three request/reply exchanges give the call setup time
            Long start = System.currentTimeMillis();
            // Packets have the form "TWAMPv1|seq|sendMillis|body"; setup uses sequence numbers 101
            // to 103, and the receiver reads fields 1 and 2.
            sendMessage(socket, target, recvport, "TWAMPv1|" + String.format("%03d", 101) + "|" + System.currentTimeMillis() + "|" + message.encode());
            receiveMessage(socket);
            sendMessage(socket, target, recvport, "TWAMPv1|" + String.format("%03d", 102) + "|" + System.currentTimeMillis() + "|" + message.encode());
            receiveMessage(socket);
            sendMessage(socket, target, recvport, "TWAMPv1|" + String.format("%03d", 103) + "|" + System.currentTimeMillis() + "|" + message.encode());
            receiveMessage(socket);
            long setupTime = System.currentTimeMillis() - start;

            result += "|callSetupTime=" + setupTime;
            long finalStart = System.currentTimeMillis();

            // Sender: one packet every 20 ms
            new Thread(() -> {
                for (int i = 0; i < packetCount; i++) {
                    // 26 characters cover "TWAMPv1|", a three-digit sequence and "|", a 13-digit
                    // millisecond timestamp and "|" (8 + 4 + 13 + 1), so the packet is about
                    // packetSize long.
                    byte[] data = ("TWAMPv1|" + String.format("%03d", i) + "|" + System.currentTimeMillis() + "|" + HttpDownloadThread.generatePayload(packetSize - 26)).getBytes();
                    DatagramPacket packet = new DatagramPacket(data, data.length, target, recvport);

                    try {
                        socket.send(packet);
                        packetsSent.getAndIncrement();
                        // The pause comes after each send, so the real interval is 20 ms plus the
                        // time spent sending.
                        NetworkUtils.sleep(20L);
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                }
            }).start();

            // Receiver: collects round-trip times and sequence numbers of the echoed packets
            new Thread(() -> {
                try {
                    // A receive that is already blocking can run up to 5 s past waitTime.
                    while (System.currentTimeMillis() - finalStart < waitTime) {
                        byte[] buffer = new byte[2048];
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);

                        try {
                            socket.receive(reply);
                            String msg = new String(buffer, 0, reply.getLength());
                            String[] parts = msg.split("\\|");
                            // The RTT assumes the reflector echoes the timestamp field unchanged;
                            // samples outside 1 to 9999 ms are dropped and not counted as
                            // received.
                            long rtt = System.currentTimeMillis() - Long.parseLong(parts[2]);

                            if (rtt > 0 && rtt < 10000) {
                                packetsReceived.getAndIncrement();
                                sequenceNumbers.add(Integer.parseInt(parts[1]));
                                rttSamples.add(rtt);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
            }).start();

            // The worker threads are not joined; the statistics read whatever they have collected
            // by now.
            Thread.sleep(waitTime);

            // At least one reply is required, which also makes rttSamples.get(0) below valid.
            if (packetsReceived.get() <= 0) {
                result += "|ERROR";
                socket.close();
                return result;
            }

            result += "|PacketsSend=" + packetsSent.get();
            // Uses the absolute difference between sent and received counts, capped at 100; for
            // example 150 sent and 141 received gives 6.0.
            double lossRate = Math.min(Math.abs(packetsSent.get() - packetsReceived.get()) * 100.0 / packetsSent.get(), 100);
            result += "|PacketLoss=" + lossRate;
            int lossCount = Math.abs(packetsSent.get() - packetsReceived.get());
            result += "|PacketLossCount=" + lossCount;

            String rttValues = "";
            List<Float> jitterList = new ArrayList<>();
            float last = -1;
            // Jitter is the mean absolute difference of consecutive RTTs in arrival order; for
            // example 40, 45 and 43 give (5 + 2) / 2 = 3.5, truncated to 3, and a single sample
            // gives -1.
            for (long val : rttSamples) {
                rttValues += val + ":";
                if (last != -1) {
                    jitterList.add(Math.abs(val - last));
                }
                last = val;
            }

            float totalJitter = 0;
            for (Float j : jitterList) totalJitter += j;
            int avgJitter = jitterList.isEmpty() ? -1 : (int) (totalJitter / jitterList.size());

            result += "|RTT=" + rttValues;
            result += "|Jitter=" + avgJitter;

            // Out-of-order arrivals and the shortest/longest runs of consecutive sequence numbers
            int cnt = 0;
            int max = 0;
            int min = 0;
            // expectedSeq holds the expected next sequence number, starting at 0, so a first packet
            // other than 0 counts as a break.
            int expectedSeq = 0;
            int lineCounter = 0;
            // For example 0,1,2,5,6,4 counts two breaks, gives a max run of 3, and gives a min of
            // 2 because runs of length 1 are never taken as the minimum.
            for (Integer val : sequenceNumbers) {
                if (val == expectedSeq) {
                    lineCounter++;
                } else {
                    cnt++;
                    if (lineCounter > 1) min = min == 0 ? lineCounter : Math.min(lineCounter, min);
                    expectedSeq = val;
                    lineCounter = 1;
                }
                expectedSeq = expectedSeq + 1;
                max = Math.max(lineCounter, max);
            }
            if (lineCounter > 1) min = min == 0 ? lineCounter : Math.min(lineCounter, min);
            // Gaps left by lost packets also break runs, so the loss count is subtracted, with a
            // floor of 0.
            cnt = cnt - lossCount;
            if (cnt < 0) cnt = 0;
            result += "|OutOfOrderCount=" + cnt;
            result += "|MinSequential=" + min;
            result += "|MaxSequential=" + max;

            long sum = 0;
            long minDelay = rttSamples.get(0);
            long maxDelay = rttSamples.get(0);

            for (long val : rttSamples) {
                sum += val;
                if (val < minDelay) minDelay = val;
                if (val > maxDelay) maxDelay = val;
            }

            // sum / size is long division before the widening, so 10 and 11 ms give 10.0, not
            // 10.5.
            double avgDelay = sum / rttSamples.size();

            result += "|min=" + minDelay;
            result += "|max=" + maxDelay;
            result += "|avg=" + NetworkUtils.formatDecimal(avgDelay);

            // Out-of-order and lost packets together as a percentage of those sent.
            double discardRate = ((double) (cnt + lossCount)) * 100 / packetsSent.get();

            // A gap of 100 ms or more between consecutive round-trip times counts as a stall
            int stallCount = 0;
            float totalStallTime = 0;
            long prev = -1;
            for (long val : rttSamples) {
                if (prev != -1) {
                    float diff = Math.abs(val - prev);
                    if (diff >= 100) {
                        stallCount++;
                        // Only the part of the gap above 100 ms counts; RTTs of 40 and then 190
                        // add one stall of 50 ms. avgStall divides by at least 1, so no stalls
                        // gives 0.
                        totalStallTime += (diff - 100);
                    }
                }
                prev = val;
            }

            float avgStall = totalStallTime / Math.max(stallCount, 1);
            result += "|numberOfStalls=" + stallCount;
            result += "|avgStallTime=" + avgStall;
            result += "|PacketDiscard=" + discardRate;

            // MOS estimate from average delay, jitter and packet loss
            if (avgDelay >= 0) {
                float delay = (float) avgDelay;
                float effectiveDelay = delay + avgJitter * 2 + 10;
                // For example, a delay of 40 and a jitter of 3 give 56 and 1.4; with 6 % loss R =
                // 93.2 - 1.4 - 15 = 76.8, which maps to a MOS of about 3.9.
                float r = effectiveDelay < 160 ? (effectiveDelay / 40) : ((effectiveDelay - 120) / 10);
                r = 93.2f - r - (float) lossRate * 2.5f;

                float mos = r < 0 ? 1 : (r > 0 && r < 100 ? 7e-6f * r * (r - 60) * (100 - r) + (0.035f * r + 1) : 4.5f);
                result += "|MOS=" + NetworkUtils.roundTo(mos, 2);
            }

            socket.close();

        } catch (Exception e) {
            result += "|ERROR";
            EDebug.l(e.toString());
        }

        return result;
    }

    /**
     * The string is encoded with the platform default charset, and send errors are only logged.
     */
    public static void sendMessage(DatagramSocket dgSocket, InetAddress ip, int port, String payload) {
        EDebug.l("VOIP::sendMessage -> " + payload);
        try {
            byte[] buf = payload.getBytes();
            dgSocket.send(new DatagramPacket(buf, buf.length, ip, port));
        } catch (Exception ex) {
            EDebug.l(ex);
        }
    }


    /**
     * Reads one datagram of up to 1024 bytes, decodes the whole buffer and trims the zero bytes
     * after the data; returns null on timeout or any error.
     */
    public static String receiveMessage(DatagramSocket dgSocket) {
        String received = null;
        try {
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            dgSocket.receive(packet);
            received = new String(packet.getData()).trim();
        } catch (Exception e) {
            EDebug.l(e);
        }
        return received;
    }
}
