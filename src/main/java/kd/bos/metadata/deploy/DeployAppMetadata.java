package kd.bos.metadata.deploy;

/**
 * A deploy package of an app: its design row and locale rows.
 */
public class DeployAppMetadata extends DeployMetadata {
}
