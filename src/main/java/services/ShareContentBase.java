package services;

import android.content.Context;
import android.content.Intent;
import android.twohou.com.R;
import android.twohou.com.base.URLRouter;

import bean.ShowBean;
import bean.TopicBean;

/**
 * Share panel: the four share strings {url, image url, title, content} go out through the
 * system share chooser.
 */
public class ShareContentBase {

	private Context context;

	public ShareContentBase(Context ctx) {
		context = ctx;
	}

	/**
	 * A category page: its url travels in avatarUrl and its title in nickname.
	 */
	public String[] parseCategoryBean(ShowBean mShow) {
		return new String[] { mShow.getAvatarUrl(), mShow.getCover(), mShow.getNickname(),
				context.getString(R.string.open_share_cont) };
	}

	public String[] parseShowBean(ShowBean mShow) {
		return new String[] { URLRouter.SHOW_DETAIL_URL + URLRouter.addShowID(mShow.getShowID()),
				mShow.getCover(),
				context.getString(R.string.open_share_title, mShow.getNickname()),
				context.getString(R.string.open_share_cont) };
	}

	public String[] parseTopicBean(TopicBean mTopic) {
		return new String[] { URLRouter.TOPIC_DETAIL_URL + "&tid=" + mTopic.getTopicID(),
				mTopic.getCover(), mTopic.getTitle(),
				context.getString(R.string.open_topic_cont, mTopic.getTitle()) };
	}

	/**
	 * shares: url, image url, title, content. The text sent is the content and the url.
	 */
	public void openShowSharePanel(String[] shares) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shares[2]);
		intent.putExtra(Intent.EXTRA_TEXT, shares[3] + " " + shares[0]);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.show_share)));
	}

	public void openTopicPanel(TopicBean mTopic) {
		openShowSharePanel(parseTopicBean(mTopic));
	}
}
