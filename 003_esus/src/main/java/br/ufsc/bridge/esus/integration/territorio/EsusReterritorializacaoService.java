package br.ufsc.bridge.esus.integration.territorio;

import br.gov.bradebex.esus.cds.transport.generated.thrift.common.EnderecoLocalPermanenciaThrift;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ReterritorializacaoDto;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Passa imóveis para outra equipe e microárea: cada imóvel ganha uma ficha domiciliar com a
 * lotação (CNES, INE) e a microárea de destino.
 */
@Service
public class EsusReterritorializacaoService extends AtualizacaoCadastroDomiciliarService {

	/**
	 * All imóveis share one transaction, so a runtime failure on any one of them, such as a
	 * missing last ficha, rolls back the fichas of all.
	 */
	@Transactional
	public void reterritorializar(ReterritorializacaoDto dto, UserPrincipal userPrincipal) {
		for (Long imovelId : dto.getImoveisIds()) {
			atualizarImovel(imovelId, thrift -> {
				// Set before the uuid is generated, so the new ficha's uuid uses the destination
				// CNES.
				thrift.getHeaderTransport().setCnes(dto.getCnes()).setIne(dto.getIne());
				EnderecoLocalPermanenciaThrift endereco = endereco(thrift);
				endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.MICRO_AREA, dto.getMicroarea());
				endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.ST_FORA_AREA, dto.getStForaArea());
			});
		}
	}
}
