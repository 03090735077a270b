/*
 * Replaces a dwelling's address by writing the address fields of the new household record from the
 * given DTO. Fields not written here, such as the micro-area and the out-of-area flag, keep the
 * last record's values.
 */
package br.ufsc.bridge.esus.integration.territorio;

import br.gov.bradebex.esus.LocalidadeService;
import br.gov.bradebex.esus.TipoLogradouroService;
import br.gov.bradebex.esus.UFService;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.EnderecoLocalPermanenciaThrift;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.integration.model.territorio.EnderecoTerritorioDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ImovelTerritorioDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Muda o endereço de um imóvel com uma nova ficha domiciliar; tipo de logradouro, UF e município
 * vão pelos seus códigos DNE e IBGE.
 */
@Service
public class EsusAtualizacaoEnderecoImovelService extends AtualizacaoCadastroDomiciliarService {

	@Autowired
	private UFService ufService;

	@Autowired
	private TipoLogradouroService tipoLogradouroService;

	@Autowired
	private LocalidadeService localidadeService;

	/**
	 * One transaction covers reading the last record, building the new one and processing it, so
	 * they commit or roll back together.
	 */
	@Transactional
	public void atualizarEnderecoImovel(ImovelTerritorioDto imovel, EnderecoTerritorioDto enderecoDto, UserPrincipal userPrincipal) {
		// In generated Thrift structs, setFieldValue with null unsets the field. So a value the
		// user cleared is removed from the new record instead of keeping the old one.
		atualizarImovel(imovel.getId(), thrift -> {
			EnderecoLocalPermanenciaThrift endereco = endereco(thrift);
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.CEP, enderecoDto.getCep());
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.BAIRRO, enderecoDto.getBairro());
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.NOME_LOGRADOURO, enderecoDto.getLogradouro());
			// Values go through setFieldValue as Object, so their types are checked only by the
			// cast inside the generated struct, at run time. The lookups run inside the change,
			// after the last record has been found.
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.TIPO_LOGRADOURO_NUMERO_DNE,
					tipoLogradouroService.getDneById(enderecoDto.getTipoLogradouroId()));
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.NUMERO, enderecoDto.getNumero());
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.ST_SEM_NUMERO, enderecoDto.getSemNumero());
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.PONTO_REFERENCIA, enderecoDto.getPontoReferencia());
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.COMPLEMENTO, enderecoDto.getComplemento());
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.NUMERO_DNE_UF, ufService.getDne(enderecoDto.getUfId()));
			endereco.setFieldValue(EnderecoLocalPermanenciaThrift._Fields.CODIGO_IBGE_MUNICIPIO,
					localidadeService.getCodigoIbgeByLocalidadeId(enderecoDto.getMunicipioId()));
		});
	}
}
