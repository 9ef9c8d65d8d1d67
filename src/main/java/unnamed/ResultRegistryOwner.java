package unnamed;

public interface ResultRegistryOwner extends androidx.lifecycle.w {

    androidx.activity.f getActivityResultRegistry();
}
