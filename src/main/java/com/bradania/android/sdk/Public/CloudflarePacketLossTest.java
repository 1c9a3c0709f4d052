/*
 * Measures loss over a TURN relay between two peer connections in this process and reports it as a
 * percentage. start() clears the counters and builds a relay-only configuration. It then creates
 * both connections and a sender data channel, and chains offer and answer through success
 * callbacks. The observers pass ICE candidates straight to the other side. Once the receiver is
 * handed the channel, it counts every message and starts a background thread that sends numbered
 * messages. getPacketLoss() can read the shared counters at any time, so its value changes while
 * the send loop runs.
 */
package com.bradania.android.sdk.Public;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Measures packet loss by sending numbered messages between two peer connections in this process,
 * both forced through one TURN relay. All state is static, so only one run is tracked at a time,
 * and start() resets it and frees the previous run's channel, connections and factory.
 */
public class CloudflarePacketLossTest {
    private static PeerConnectionFactory peerConnectionFactory;
    private static PeerConnection sender, receiver;
    private static DataChannel senderChannel;
    private static String testUUID = UUID.randomUUID().toString();
    private static int packetsSend = 0;
    private static int packetsReceived = 0;

    /**
     * Returns null when nothing has been sent yet. Otherwise it gives the gap between sent and
     * received as a percentage of sent: for example, 250 sent and 240 received gives 100 × 10 /
     * 250 = 4.0.
     */
    public static Double getPacketLoss() {
        if (packetsSend == 0) {
            return null;
        }

        Double packetLoss = (100d * Math.abs(packetsSend - packetsReceived)) / packetsSend;
        // A result of 100 or more also yields null; for example, 20 sent and 0 received gives
        // exactly 100.
        return packetLoss < 100 ? packetLoss : null;
    }

    public static void start(Context context) {
        // Counters and the run id are reset first. The new testUUID is what ends a previous run's
        // send loop, because that loop compares its own captured id against this field.
        packetsSend = 0;
        packetsReceived = 0;
        testUUID = UUID.randomUUID().toString();
        // Copy of this run's id for the send loop below, since the field changes when start() is
        // called again.
        String runUUID = testUUID;
        // A non-null factory means an earlier start() built all four objects, so they are disposed
        // here: the channel and connections before the factory that created them.
        if (peerConnectionFactory != null) {
            senderChannel.dispose();
            sender.dispose();
            receiver.dispose();
            peerConnectionFactory.dispose();
        }

        PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(
                "turn:turn.speed.cloudflare.com:50000?transport=udp")
                .setUsername("YOUR_TURN_USERNAME")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(
                Collections.singletonList(iceServer));
        // RELAY keeps only TURN relay candidates, so the two local peers cannot connect directly
        // and every message crosses the relay server.
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;

        // Both peers live in this process, so candidates are handed over by direct calls instead
        // of a signaling channel: the sender's go to the receiver and the receiver's to the
        // sender.
        PeerObserver senderObserver = new PeerObserver() {
            @Override
            public void onIceCandidate(IceCandidate candidate) {
                receiver.addIceCandidate(candidate);
            }
        };

        PeerObserver receiverObserver = new PeerObserver() {
            @Override
            public void onIceCandidate(IceCandidate candidate) {
                sender.addIceCandidate(candidate);
            }

            @Override
            public void onDataChannel(DataChannel dataChannel) {
                dataChannel.registerObserver(new DataChannel.Observer() {
                    @Override
                    public void onBufferedAmountChange(long previousAmount) {

                    }

                    @Override
                    public void onStateChange() {

                    }

                    @Override
                    public void onMessage(DataChannel.Buffer buffer) {
                        // Every delivered message is counted; its payload is not inspected.
                        packetsReceived++;
                    }
                });

                // Sending starts only once the receiver has been handed the channel. 250 messages
                // sent 50 ms apart take about 12.5 s. A later start() ends the loop early.
                new Thread(() -> {
                    for (int i = 0; i < 250 && runUUID.equals(testUUID); i++) {
                        packetsSend++;

                        // The payload is "SCv1|", the current test id and the index padded to
                        // three digits; for example, i = 7 ends in "|007".
                        ByteBuffer byteBuffer = ByteBuffer.wrap(
                                ("SCv1|" + testUUID + "|" + String.format("%03d", i)).getBytes());
                        // false marks the buffer as text rather than binary.
                        DataChannel.Buffer buffer = new DataChannel.Buffer(byteBuffer, false);
                        senderChannel.send(buffer);

                        try {
                            // An interrupt only cuts this pause short; the loop carries on.
                            Thread.sleep(50);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }).start();
            }
        };

        PeerConnectionFactory.InitializationOptions initializationOptions =
                PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();
        // Initialization has to run before the factory is built.
        PeerConnectionFactory.initialize(initializationOptions);
        peerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory();

        sender = peerConnectionFactory.createPeerConnection(rtcConfig, senderObserver);
        receiver = peerConnectionFactory.createPeerConnection(rtcConfig, receiverObserver);

        // Create sender data channel
        DataChannel.Init init = new DataChannel.Init();
        init.id = 1;
        // Zero retransmits makes the channel unreliable, so a message lost on the relay path is
        // never resent and shows up as a missing receive.
        init.maxRetransmits = 0;
        // The channel is created before the offer so that the offer includes it.
        senderChannel = sender.createDataChannel("channel", init);

        // Negotiate
        sender.createOffer(new SdpObserverAdapter() {
            // Each step runs only in the previous step's success callback, in this order: offer,
            // sender local description, receiver remote description, answer, receiver local
            // description, sender remote description. The failure callbacks are empty, so a failed
            // step ends the chain without notice and no messages are sent.
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                sender.setLocalDescription(new SdpObserverAdapter() {
                    @Override
                    public void onSetSuccess() {
                        receiver.setRemoteDescription(new SdpObserverAdapter() {
                            @Override
                            public void onSetSuccess() {
                                receiver.createAnswer(new SdpObserverAdapter() {
                                    @Override
                                    public void onCreateSuccess(SessionDescription sessionDescription) {
                                        receiver.setLocalDescription(new SdpObserverAdapter() {
                                            @Override
                                            public void onSetSuccess() {
                                                // Applying the answer on the sender completes
                                                // negotiation. ICE then connects through the relay,
                                                // and the receiver's onDataChannel starts the send
                                                // loop.
                                                sender.setRemoteDescription(new SdpObserverAdapter(), sessionDescription);
                                            }
                                        }, sessionDescription);
                                    }
                                }, new MediaConstraints());
                            }
                        }, sessionDescription);
                    }
                }, sessionDescription);
            }
        }, new MediaConstraints());
    }

    /**
     * No-op observer, so the anonymous subclasses above override only the callbacks they use.
     */
    static class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {

        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {

        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {

        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

        }

        @Override
        public void onAddStream(MediaStream mediaStream) {

        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {

        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

        }
    }

    /**
     * No-op SDP observer; each subclass overrides just the success callback it waits on.
     */
    static class SdpObserverAdapter implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {

        }

        @Override
        public void onSetSuccess() {

        }

        @Override
        public void onCreateFailure(String s) {

        }

        @Override
        public void onSetFailure(String s) {

        }
    }
}
