/*
 * Keeps each user's generated report files as ArquivoTemporario rows through a JPA EntityManager.
 * A generation first saves a row as PROCESSANDO with no content. On success the content and status
 * are set in one update; on failure only the status changes. The reads return either one file's
 * format and bytes or the user's five most recent rows for one report identifier. Every public
 * method runs in a transaction, and the two reads are read-only.
 */
package br.gov.alnovex.report.business.impl.arquivo;

import static br.ufsc.bridge.pec.model.arquivo.q4.QArquivoTemporario.arquivoTemporario;

import br.gov.alnovex.report.business.api.arquivo.ArquivoTemporarioService;
import br.ufsc.bridge.pec.backend.integration.model.ArquivoTemporarioFormatoDto;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporario;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioFormatoEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioStatusEnum;

import com.querydsl.jpa.impl.JPAQuery;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ArquivoTemporarioServiceImpl implements ArquivoTemporarioService {

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public ArquivoTemporario saveArquivoTemporarioAsProcessando(Long usuarioId, ArquivoTemporarioIdentificadorEnum identificador,
			ArquivoTemporarioFormatoEnum formato) {
		ArquivoTemporario arquivo = new ArquivoTemporario();
		arquivo.setUsuarioId(usuarioId);
		arquivo.setIdentificador(identificador);
		arquivo.setFormato(formato);
		arquivo.setStatus(ArquivoTemporarioStatusEnum.PROCESSANDO);
		arquivo.setDataCriacao(new Date());
		// The caller keeps the returned entity and later passes its getId() to
		// updateArquivoTemporarioAndStatus, as the cadastro report does.
		entityManager.persist(arquivo);
		return arquivo;
	}

	@Override
	public void updateArquivoTemporarioAndStatus(Long id, byte[] conteudo, ArquivoTemporarioStatusEnum status) {
		// The found entity is managed, so the new fields are written at commit without a merge.
		// find returns null for an unknown id, so the id must belong to an existing row.
		ArquivoTemporario arquivo = entityManager.find(ArquivoTemporario.class, id);
		arquivo.setArquivo(conteudo);
		arquivo.setStatus(status);
	}

	@Override
	public void updateStatusArquivoTemporario(ArquivoTemporario arquivoTemporario, ArquivoTemporarioStatusEnum status) {
		// Null is accepted because a generation can fail before its row was saved; in that case
		// there is nothing to update.
		if (arquivoTemporario != null) {
			entityManager.find(ArquivoTemporario.class, arquivoTemporario.getId()).setStatus(status);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public ArquivoTemporarioFormatoDto getArquivoTemporario(Long id) {
		ArquivoTemporario arquivo = entityManager.find(ArquivoTemporario.class, id);
		return new ArquivoTemporarioFormatoDto(arquivo.getFormato(), arquivo.getArquivo());
	}

	@Override
	@Transactional(readOnly = true)
	public List<ArquivoTemporario> getUltimosCincoArquivosTemporariosByUsuarioIdAndIdentificador(Long usuarioId,
			ArquivoTemporarioIdentificadorEnum identificador) {
		// At most five rows, highest id first.
		return new JPAQuery<ArquivoTemporario>(entityManager).select(arquivoTemporario).from(arquivoTemporario)
				.where(arquivoTemporario.usuarioId.eq(usuarioId), arquivoTemporario.identificador.eq(identificador))
				.orderBy(arquivoTemporario.id.desc()).limit(5).fetch();
	}
}
