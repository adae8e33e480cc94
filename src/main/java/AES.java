/**
 * Lets the damo AES wrapper stand wherever a BlockAlg is expected.
 */
public class AES extends com.brasalia.module.security.damo.AES implements BlockAlg {}
