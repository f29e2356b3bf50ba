/*
 * Stand-in for jParPort, the parallel-port driver of a JTAG cable (a device).
 * It touches no hardware: it behaves as a cable with a wire from TDI back to TDO.
 * send() keeps the last byte written to each address; get() on a status address
 * (data address + 1) reports the TDI bit (0x04) of the last byte written to the data
 * address, on the TDO bits of both cables (0x10 Xilinx, 0x40 Demo).
 * Built by the Maven build into ${build.dir}/native/libjParPort.so.
 */
#include <jni.h>

#define TDI 0x04
#define TDO_XILINX 0x10
#define TDO_DEMO 0x40

static unsigned char latch[0x10000];

JNIEXPORT void JNICALL
Java_com_pelvivan_kickelhahn_core_hardware_ParallelPort_send(JNIEnv *env, jobject self,
    jint address, jint data)
{
  latch[address & 0xFFFF] = (unsigned char) data;
}

JNIEXPORT jint JNICALL
Java_com_pelvivan_kickelhahn_core_hardware_ParallelPort_get(JNIEnv *env, jobject self,
    jint address)
{
  return (latch[(address - 1) & 0xFFFF] & TDI) ? (TDO_XILINX | TDO_DEMO) : 0;
}

JNIEXPORT jboolean JNICALL
Java_com_pelvivan_kickelhahn_core_hardware_ParallelPort_check(JNIEnv *env, jclass cls)
{
  return JNI_TRUE;
}
