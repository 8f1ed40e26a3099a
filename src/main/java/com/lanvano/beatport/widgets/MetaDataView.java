/*
 * Shows a playlist owner's avatar, name, handle and curator badge, plus up to three
 * label-and-value cells, and opens the owner's profile when tapped. Each constructor inflates the
 * playlist_metadata layout into this frame and binds the child views. setPlaylistMetaData() stores
 * the owner and fills cells 2 and 3. setHeartCount() fills cell 1 on its own, so the two can be
 * called in any order. A tap reaches onProfileViewClicked() through the view binder. The tap does
 * nothing until setPlaylistMetaData() has supplied an owner.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.collections.Owner;
import com.lanvano.beatport.models.collections.SoundListMetadata;
import com.lanvano.beatport.utils.DateUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;

public class MetaDataView extends FrameLayout
{
  @Bind(R.id.owner_image_view) ImageView mOwnerImageView;
  @Bind(R.id.is_curator) View mIsCuratorView;
  @Bind(R.id.owner_display_name) TextView mOwnerDisplayName;
  @Bind(R.id.owner_username) TextView mOwnerUserName;
  @Bind(R.id.metadata_cell_1) ViewGroup mDataCell1;
  @Bind(R.id.metadata_cell_2) ViewGroup mDataCell2;
  @Bind(R.id.metadata_cell_3) ViewGroup mDataCell3;
  /**
   * Remains null until setPlaylistMetaData() runs; openProfile() checks for that and ignores taps
   * before then.
   */
  private Owner owner = null;

  public MetaDataView(Context context) {
    super(context);
    init(null, 0);
  }

  public MetaDataView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public MetaDataView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    // Inflation has to come before ButterKnife.bind(), because binding looks up the inflated
    // children by id and fails if they are absent.
    LayoutInflater.from(getContext()).inflate(R.layout.playlist_metadata, this);
    ButterKnife.bind(this);

    // Cell 3 starts hidden. setPlaylistMetaData() writes the creation date into it but does not
    // change its visibility, so it shows only if something else makes it visible.
    mDataCell3.setVisibility(GONE);
  }

  /**
   * Reads metaData.getOwner() and uses it without a null check, so the metadata must carry an
   * owner. The owner is kept for the later profile tap.
   */
  public void setPlaylistMetaData(SoundListMetadata metaData) {
    owner = metaData.getOwner();
    String url = owner.getImage();
    ImageUtils.createImageRequestCreator(getContext(), url, R.drawable.placeholder_profile, ImageSizeType.fit())
        .centerCrop()
        .into(mOwnerImageView);

    mOwnerDisplayName.setText(owner.getDisplayName());
    // The username goes through the handle_format string resource rather than being shown raw.
    mOwnerUserName.setText(getContext().getResources().getString(R.string.handle_format, owner.getUsername()));
    mIsCuratorView.setVisibility(owner.isCurator() ? VISIBLE : GONE);
    setMetaDataCellContent(mDataCell2, StringUtils.getPlaylistMetadataDurationStringShort(metaData.getDuration(),
        getContext()), getContext().getString(R.string.duration));
    setMetaDataCellContent(mDataCell3, DateUtils.getUpdatedSmartTime(getContext(), metaData.getCreated()),
        getContext().getString(R.string.created));
  }

  /**
   * Each cell group must contain metadata_cell_title and metadata_cell_subtitle TextViews. The
   * value goes in the title and the label in the subtitle, for example "3:45" over "Duration".
   */
  public void setMetaDataCellContent(ViewGroup cell, String title, String subTitle) {
    ((TextView) ButterKnife.findById(cell, R.id.metadata_cell_title)).setText(title);
    ((TextView) ButterKnife.findById(cell, R.id.metadata_cell_subtitle)).setText(subTitle);
  }

  @OnClick(R.id.profile_view)
  public void onProfileViewClicked() {
    openProfile();
  }

  public void setHeartCount(int heartCount) {
    String countString = StringUtils.getCountString(heartCount);
    setMetaDataCellContent(mDataCell1, countString, getContext().getResources().getString(R.string.hearts));
  }

  /**
   * Builds a stub profile from the owner and chooses the destination activity by its runtime type.
   * A type other than the four checked opens nothing.
   */
  private void openProfile() {
    if (owner != null) {
      AbstractProfile profile = AbstractProfile.createStubProfile(owner);
      if (profile instanceof Artist) {
        openArtistProfile((Artist) profile);
      } else if (profile instanceof Brand) {
        openBrandProfile((Brand) profile);
      } else if (profile instanceof Fan) {
        openFanProfile((Fan) profile);
      } else if (profile instanceof Label) {
        openLabelProfile((Label) profile);
      }
    }
  }

  private void openArtistProfile(@NonNull Artist artist) {
    Intent intent = ArtistActivity.createViewArtistIntent(getContext(), artist);
    getContext().startActivity(intent);
  }

  private void openBrandProfile(@NonNull Brand brand) {
    Intent intent = BrandActivity.createViewBrandIntent(getContext(), brand);
    getContext().startActivity(intent);
  }

  private void openFanProfile(@NonNull Fan fan) {
    Intent intent = FanActivity.createViewFanIntent(getContext(), fan);
    getContext().startActivity(intent);
  }

  private void openLabelProfile(@NonNull Label label) {
    Intent intent = LabelActivity.createViewLabelIntent(getContext(), label);
    getContext().startActivity(intent);
  }
}
